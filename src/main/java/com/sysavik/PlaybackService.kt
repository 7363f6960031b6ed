/*
 * Hosts a Media3 session around one ExoPlayer so controllers can bind to it and play in the
 * background. The player is wrapped so the session and its controllers never see seek-within-item
 * or skip-previous/next commands, and listener proxies keep command-change reports consistent with
 * that reduced set. onCreate builds the session, onGetSession gives it to each controller, and
 * onDestroy releases it together with its player.
 */
package com.sysavik

import android.content.Intent
import androidx.annotation.OptIn
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import java.lang.reflect.Proxy

class PlaybackService : MediaSessionService() {
  private var mediaSession: MediaSession? = null

  @OptIn(UnstableApi::class)
  override fun onCreate() {
    super.onCreate()

    val player = ExoPlayer.Builder(this).build()
    val modifiedPlayer = object: ForwardingPlayer(player) {
      override fun getAvailableCommands(): Player.Commands {
        // The set is rebuilt on each call from the wrapped player's current commands, so anything
        // else the player gains later stays available.
        return super.getAvailableCommands().buildUpon()
          .remove(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
          .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
          .remove(Player.COMMAND_SEEK_TO_NEXT)
          .build()
      }

      // Listeners, the session among them, are told of these commands, not the player's, when they
      // change; every other call goes to the listener as it is.
      override fun addListener(listener: Player.Listener) {
        val loader = Player.Listener::class.java.classLoader
        super.addListener(Proxy.newProxyInstance(loader, arrayOf(Player.Listener::class.java)) { _, method, args ->
          if (method.name == "onAvailableCommandsChanged") listener.onAvailableCommandsChanged(availableCommands)
          else method.invoke(listener, *args.orEmpty())
        } as Player.Listener)
      }
    }

    mediaSession = MediaSession.Builder(this, modifiedPlayer).build()
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    val player = mediaSession!!.player
    // When the task is swiped away, the service keeps running only while playback is requested and
    // the playlist has items; otherwise it stops itself.
    if (!player.playWhenReady || player.mediaItemCount == 0) {
      stopSelf()
    }
  }

  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo) = mediaSession

  override fun onDestroy() {
    mediaSession?.run {
      player.release()
      release()
      mediaSession = null
    }
    super.onDestroy()
  }
}
