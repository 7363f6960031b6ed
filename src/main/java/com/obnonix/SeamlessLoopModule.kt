/*
 * Exposes a React Native module that drives playback in PlaybackService through a Media3
 * MediaController. On each host resume it keeps or rebuilds a future that connects to the
 * service's session. Every React method then queues a callback on that future, runs it on the main
 * thread, gets the controller through getInstance and acts on it. getInstance rejects the promise
 * when the controller is not ready. If no resume has happened yet, controllerFuture is null and
 * the queued work is skipped entirely. addListener forwards player event batches to JavaScript as
 * onPlayerStateChanged and sends player errors to Sentry.
 */
package com.obnonix

import android.content.ComponentName
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.common.util.concurrent.ListenableFuture

import io.sentry.IScope
import io.sentry.Sentry

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import timber.log.Timber

/**
 * Captures lowercase letters, then any single character, then mp3; in "/audio/rain.mp3" the group
 * is "rain.mp3".
 */
const val AUDIO_FILE_REGEX: String = "([a-z]+.mp3)"

class SeamlessLoopModule internal constructor(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), LifecycleEventListener {


  /**
   * Registering here lets the host's resume, pause and destroy events reach this module.
   */
  init {
    reactContext.addLifecycleEventListener(this)
  }

  /**
   * Null until the first resume; each React method hangs its work on this future.
   */
  private var controllerFuture: ListenableFuture<MediaController>? = null

  /**
   * Kept so a later addListener call can remove the previous listener before adding a new one.
   */
  private var playerListener: Player.Listener? = null

  override fun getName(): String {
    return "SeamlessLoop"
  }


  /**
   * A resume keeps a controller that is connecting or connected. Otherwise it releases the stored
   * one and builds a new controller connected to PlaybackService.
   */
  override fun onHostResume() {
    // This returns early for a pending future or a connected controller. A null future, or a done
    // one whose controller failed or disconnected, falls through and is rebuilt.
    if (controllerFuture?.isDone == false || instance?.isConnected == true) return
    // releaseFuture cancels a pending future or releases the controller it produced.
    controllerFuture?.let { MediaController.releaseFuture(it) }
    val sessionToken: SessionToken =
      SessionToken(reactContext, ComponentName(reactContext, PlaybackService::class.java))
    controllerFuture =
      MediaController.Builder(reactContext, sessionToken).buildAsync()
  }

  override fun onHostPause() {
  }

  override fun onHostDestroy() {
    if (controllerFuture != null) {
      // The field stays set, so the next resume finds a done future with a released controller and
      // builds a new one.
      MediaController.releaseFuture(controllerFuture!!)
    }
  }

  /**
   * Passes no promise, so failures here are only logged.
   */
  private val instance: MediaController?
    get() = getInstance(null)

  private fun getInstance(promise: Promise?): MediaController? {
    try {
      // get is called only on a finished future, so it returns at once or throws if the connection
      // failed.
      if (controllerFuture != null && controllerFuture!!.isDone && !controllerFuture!!.isCancelled) {
        return controllerFuture?.get(1, TimeUnit.SECONDS)
      }
    } catch (e: TimeoutException) {
      Timber.e(e)
      promise?.reject("TIMEOUT", "Operation timed out, ${e.message}")
    } catch (e: Exception) {
      Timber.e(e)
      promise?.reject("ERROR", "An error occurred, ${e.message}")
    }
    // Reached when the future is null, still pending, cancelled or threw.
    promise?.reject(
      "NOT_READY",
      "MediaController is not ready, isDone:${controllerFuture?.isDone} isCancelled:${controllerFuture?.isCancelled} $controllerFuture"
    )
    return null
  }


  @ReactMethod
  fun play(
    options: ReadableMap, promise: Promise
  ) {
    // A missing or null key makes this cast throw before any work is queued on the controller.
    val audioPath = options.getString("audioPath") as String
    val imagePath = options.getString("imagePath") as String
    val trackTitle = options.getString("trackTitle") as String
    val trackDescription = options.getString("trackDescription") as String
    val trackId = options.getString("trackId") as String
    val minutesToLoop = options.getInt("minutesToLoop")

    // The callback runs on the main thread, right away if the future is already done.
    controllerFuture?.addListener({
      val controller = getInstance(promise) ?: return@addListener
      val mediaItem = MediaItem.Builder()
        .setUri(Uri.parse(audioPath))
        .setMediaId(trackId)
        .setMediaMetadata(
          MediaMetadata.Builder()
            .setArtworkUri(Uri.parse(imagePath))
            .setTitle(trackTitle)
            .setDescription(trackDescription)
            .build()
        )
        .build()

      // The same item is repeated minutesToLoop times, e.g. 30 gives 30 entries played back to
      // back. 0 gives an empty playlist and a negative count throws.
      val mediaItems = List(minutesToLoop) { mediaItem }
      // This replaces whatever playlist the player held and starts from its first item.
      controller.setMediaItems(mediaItems)
      controller.prepare()
      controller.play()

      // This resolves once the commands are sent, not when audio is heard.
      promise.resolve("Playback started!")

    }, ContextCompat.getMainExecutor(reactContext))
  }


  @ReactMethod
  fun getPlayerState(promise: Promise) {

    controllerFuture?.addListener({
      val controller = getInstance(promise) ?: return@addListener
      val isPlaying = controller.isPlaying
      // This is simply the inverse of isPlaying, so buffering or idle also report paused.
      val isPaused = !controller.isPlaying
      val trackId =controller.currentMediaItem?.mediaId
      val state = PlayerState(currentTrackId=trackId,isPlaying=isPlaying, isPaused =isPaused)
      promise.resolve(state.toMap())
    }, ContextCompat.getMainExecutor(reactContext))
  }

  @ReactMethod
  fun pause(promise: Promise) {
    controllerFuture?.addListener({
      val controller = getInstance(promise) ?: return@addListener
      // stop leaves the player idle; the next play call sets items and prepares again.
      controller.stop()
      promise.resolve("Playback paused!")
    }, ContextCompat.getMainExecutor(reactContext))
  }


  /**
   * Each call replaces this module's listener on the current controller, so each event batch is
   * emitted once. The type argument is not used.
   */
  @ReactMethod
  fun addListener(type: String?) {
    // If the controller is not ready, no listener is added and no events will be emitted.
    controllerFuture?.addListener({
      val controller = instance
      if (controller != null) {
        playerListener?.let { controller.removeListener(it) }
        playerListener =
          object : Player.Listener {
            // This fires once per batch of player events, so several changes yield one emission.
            override fun onEvents(player: Player, events: Player.Events) {
              super.onEvents(player, events)
              // Error code, name and message go to Sentry tagged with this module.
              if (events.contains(Player.EVENT_PLAYER_ERROR)) {
                player.playerError?.let { playerError ->
                  Sentry.captureException(playerError) { scope: IScope ->
                    scope.setTag("module", "SeamlessLoop")
                    scope.setContexts(
                      "SeamlessLoop Playback error",
                      mapOf(
                        "errorCode" to playerError.errorCode,
                        "errorCodeName" to playerError.errorCodeName,
                        "message" to playerError.message
                      )
                    )
                  }
                }
              }
              val isPlaying = player.isPlaying
              val isPaused = !player.isPlaying
              val trackId =player.currentMediaItem?.mediaId

              // Emitted for every batch, even when these fields did not change.
              updatePlayerState(PlayerState(currentTrackId=trackId,isPlaying=isPlaying, isPaused =isPaused))
            }
          }
        controller.addListener(playerListener!!)
      }
    }, ContextCompat.getMainExecutor(reactContext))

  }

  /**
   * This removes nothing, so the player listener stays until addListener replaces it.
   */
  @ReactMethod
  fun removeListeners(type: Int?) {
  }

  /**
   * JavaScript receives this map through DeviceEventEmitter under the name onPlayerStateChanged.
   */
  fun updatePlayerState(state: PlayerState) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("onPlayerStateChanged", state.toMap())

    Timber.d("xx state: $state")
  }
}
