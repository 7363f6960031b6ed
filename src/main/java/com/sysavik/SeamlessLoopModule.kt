/*
 * Exposes PlaybackService to JavaScript as the SeamlessLoop module, reaching the session through a
 * MediaController. The controller is built asynchronously on host resume and kept in
 * controllerFuture. Each bridge method attaches a callback to that future, runs it on the main
 * thread once the future completes, and rejects the promise if connecting failed. play queues one
 * raw audio resource repeated as a playlist, pause stops it, getPlayerState answers once, and
 * addListener pushes state changes as events.
 */
package com.sysavik

import android.content.ComponentName
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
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
import java.io.File
import java.net.URL
import timber.log.Timber

const val AUDIO_FILE_REGEX = "([a-z]+.mp3)"

/**
 * Reads the whole body at the URL this string names into memory, then writes it as desiredFilename
 * inside dir, replacing any existing file; a null dir throws before anything is downloaded.
 */
private fun String.writeToFile(desiredFilename: String, dir: File?) {
  val outputDir = requireNotNull(dir)
  val dataToWrite: ByteArray = URL(this).readBytes()
  val path = "${outputDir.path}/${desiredFilename}"

  File(path).writeBytes(dataToWrite)
}

class SeamlessLoopModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext),
  LifecycleEventListener {

  override fun getName(): String {
    return "SeamlessLoop"
  }

  /**
   * The pending or completed connection that every bridge method reads; only onHostResume replaces
   * it.
   */
  private var controllerFuture: ListenableFuture<MediaController>? = null

  /**
   * Kept so addListener can remove the module's previous listener before adding a new one.
   */
  private var playerListener: Player.Listener? = null

  init {
    // Because of this registration, the controller is first built on the host's first resume, not
    // at construction.
    reactContext.addLifecycleEventListener(this);
  }

  override fun onHostPause() {}

  override fun onHostResume() {
    if (controllerFuture?.isDone == false ||
      runCatching { controllerFuture?.get()?.isConnected }.getOrNull() == true) return
    controllerFuture?.let { MediaController.releaseFuture(it) }
    val sessionToken = SessionToken(
      reactContext,
      ComponentName(reactContext, PlaybackService::class.java)
    )

    // Binding the controller also starts PlaybackService; a resume keeps a connecting or connected
    // controller, and releases and replaces a failed or disconnected one.
    controllerFuture = MediaController.Builder(reactContext, sessionToken).buildAsync()
  }

  override fun onHostDestroy() {
    // Releasing disconnects the controller, or cancels it if it is still connecting; the next
    // resume sees it as not connected and builds a new one.
    controllerFuture?.let { MediaController.releaseFuture(it) }
  }

  @ReactMethod
  fun play(options: ReadableMap, promise: Promise) {
    // Each string key must be present and non-null, or the cast throws before the promise is
    // settled.
    val imagePath = options.getString("imagePath") as String
    val trackTitle = options.getString("trackTitle") as String
    val trackDescription = options.getString("trackDescription") as String
    val trackId = options.getString("trackId") as String
    val minutesToLoop = options.getInt("minutesToLoop")
    val audioPath = options.getString("audioPath") as String
    val audioFileName = Regex(AUDIO_FILE_REGEX).find(audioPath)?.value
    val outputDir: File? = reactContext.getExternalFilesDir(null)

    // Runs on the main thread once the controller has connected, or rejects when it could not; while
    // no future exists the call does nothing.
    val future = controllerFuture
    future?.addListener({
      runCatching { future.get() }.onFailure { promise.reject("ERROR", it.message) }.getOrNull()?.let { controller ->
        val audioId = reactContext.resources.getIdentifier(audioPath, "raw", reactContext.packageName)
        val mediaItem = MediaItem.Builder()
          .setUri(RawResourceDataSource.buildRawResourceUri(audioId))
          .setMediaId(trackId)
          .setMediaMetadata(
            MediaMetadata.Builder()
              .setArtworkUri(Uri.parse(imagePath))
              .setTitle(trackTitle)
              .setDescription(trackDescription)
              .build()
          )
          .build()
        // The same item repeats minutesToLoop times, so 30 gives a 30-entry playlist and 0 gives
        // an empty one; the value must not be negative.
        val playlist = MutableList(minutesToLoop) {mediaItem}
        controller.setMediaItems(playlist)
        controller.prepare()
        controller.play()

        // Resolves once the commands have been sent to the session, not when audio is actually
        // heard.
        promise.resolve("Playback started!")
      }
    }, ContextCompat.getMainExecutor(reactContext))
  }

  @ReactMethod
  fun getPlayerState(promise: Promise) {
    val future = controllerFuture
    future?.addListener({
      // get() returns without blocking because listeners only run after their future completes.
      runCatching { future.get() }.onFailure { promise.reject("ERROR", it.message) }.getOrNull()?.let { controller ->
        val playerState = PlayerState(
          isPlaying = controller.isPlaying,
          isPaused = !controller.isPlaying,
          currentTrackId = controller.currentMediaItem?.mediaId
        )

        promise.resolve(playerState.toMap())
      }
    }, ContextCompat.getMainExecutor(reactContext))
  }

  @ReactMethod
  fun pause(promise: Promise) {
    val future = controllerFuture
    future?.addListener({
      runCatching { future.get() }.onFailure { promise.reject("ERROR", it.message) }.getOrNull()?.let { controller ->
        controller.stop()

        promise.resolve("Playback paused!")
      }
    }, ContextCompat.getMainExecutor(reactContext))
  }

  @ReactMethod
  fun addListener(type: String) {
    val future = controllerFuture
    future?.addListener({
      // Every call replaces this module's listener, which emits onPlayerStateChanged after any batch
      // of player events.
      val controller = runCatching { future.get() }.getOrNull() ?: return@addListener
      // Removing the old listener first keeps only one of this module's listeners on the
      // controller, so events are not emitted twice.
      playerListener?.let { controller.removeListener(it) }
      playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
          super.onEvents(player, events)

          val playerState = PlayerState(
            isPlaying = player.isPlaying,
            isPaused = !player.isPlaying,
            currentTrackId = player.currentMediaItem?.mediaId
          )

          updatePlayerState(playerState)
        }
      }
      // Non-null here because it was assigned just above on this same thread.
      controller.addListener(playerListener!!)
    }, ContextCompat.getMainExecutor(reactContext))
  }

  @ReactMethod
  fun removeListeners(type: Int?) {}

  fun updatePlayerState(state: PlayerState) {
    // Delivers the map to JavaScript subscribers of onPlayerStateChanged; the log line then
    // records the full state, including the minute fields.
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("onPlayerStateChanged", state.toMap())
      Timber.d("xx state: $state")
  }
}
