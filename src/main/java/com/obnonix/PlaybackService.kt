package com.obnonix

import android.content.Intent

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import java.lang.reflect.Proxy

class PlaybackService : MediaSessionService() {
  private var mediaSession: MediaSession? = null

  // Create your Player and MediaSession in the onCreate lifecycle event
  override fun onCreate() {
    super.onCreate()
    val player = ExoPlayer.Builder(this).build()


    val forwardingPlayer: Player =
      object : ForwardingPlayer(player) {
        // Seek and previous/next commands are removed, so connected controllers cannot seek or
        // skip within the queue.
        override fun getAvailableCommands(): Player.Commands {
          return super.getAvailableCommands()
            .buildUpon()
            .remove(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
            .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
            .remove(Player.COMMAND_SEEK_TO_NEXT)
            .build()
        }

        // Listeners, the session among them, are told of these commands, not the player's, when
        // they change; every other call goes to the listener as it is.
        override fun addListener(listener: Player.Listener) {
          val loader = Player.Listener::class.java.classLoader
          super.addListener(Proxy.newProxyInstance(loader, arrayOf(Player.Listener::class.java)) { _, method, args ->
            if (method.name == "onAvailableCommandsChanged") listener.onAvailableCommandsChanged(availableCommands)
            else method.invoke(listener, *args.orEmpty())
          } as Player.Listener)
        }
      }
    mediaSession = MediaSession.Builder(this, forwardingPlayer).build()
  }

  // The user dismissed the app from the recent tasks
  override fun onTaskRemoved(rootIntent: Intent?) {
    val player = mediaSession?.player!!
    // An empty queue also stops the service, even when playWhenReady is true.
    if (!player.playWhenReady || player.mediaItemCount == 0) {
      // Stop the service if not playing, continue playing in the background
      // otherwise.
      stopSelf()
    }
  }

  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
    return mediaSession
  }

  // Remember to release the player and media session in onDestroy
  override fun onDestroy() {
    // The player is released before the session. Clearing the field makes onGetSession return null
    // after this.
    mediaSession?.run {
      player.release()
      release()
      mediaSession = null
    }
    super.onDestroy()
  }
}
