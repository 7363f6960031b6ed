package com.obnonix

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper

import androidx.media3.session.MediaSessionService

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The parts that Android and the JavaScript app play around the app, for the tests and the example:
 * Android registers PlaybackService's binder (or can't bind it) and launches MainActivity; JavaScript
 * takes "SeamlessLoop" from the running app and calls it.
 */
class JsHost(bindable: Boolean = true) {
  val application: Application = RuntimeEnvironment.getApplication()
  private val serviceController = Robolectric.buildService(PlaybackService::class.java).create()
  val service: PlaybackService = serviceController.get()

  init {
    if (bindable) {
      shadowOf(application).setComponentNameAndServiceForBindService(
        ComponentName(application, PlaybackService::class.java),
        service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
      )
    } else {
      shadowOf(application).declareActionUnbindable(MediaSessionService.SERVICE_INTERFACE)
    }
  }

  val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
  val activity: MainActivity = activityController.get()

  val reactContext = (application as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext

  val seamlessLoop = reactContext.getNativeModule("SeamlessLoop") as SeamlessLoopModule

  /** The player that PlaybackService's session serves to controllers. */
  val player get() = service.sessions.single().player

  /** Calls a module method as JavaScript does, and lets the app run until its promise settles. */
  fun call(method: (Promise) -> Unit): List<Any?> {
    val promise = JsPromise()
    method(promise)
    idleUntil { promise.settled.isNotEmpty() }
    return promise.settled
  }

  /** What getPlayerState resolves, as JavaScript reads it. */
  fun playerState() = (call(seamlessLoop::getPlayerState).single() as ReadableMap).toHashMap()

  /** Closes the app and stops the service, which releases its session: session ids are unique per process. */
  fun close() {
    activityController.pause().stop().destroy()
    serviceController.destroy()
  }

  /** Lets the main looper and the player's clock run, and the player's threads work, until [done] holds. */
  fun idleUntil(done: () -> Boolean) {
    val deadline = System.nanoTime() + 30_000_000_000
    while (!done()) {
      if (System.nanoTime() > deadline) fail("timed out")
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
      Thread.sleep(1)
    }
  }

  /** The options that JavaScript passes to play, for a quarter second of a 440 Hz tone that is written here as WAV. */
  fun playOptions(audio: File? = File.createTempFile("loop", ".wav").apply { writeBytes(tone()) }) =
    WritableNativeMap().apply {
      putString("audioPath", audio?.path)
      putString("imagePath", "file:///artwork.png")
      putString("trackTitle", "Rain")
      putString("trackDescription", "Rain on a roof")
      putString("trackId", "rain")
      putInt("minutesToLoop", 3)
    }

  private fun tone(): ByteArray {
    val samples = ShortArray(11025) { (Math.sin(it * 2 * Math.PI * 440 / 44100) * 8000).toInt().toShort() }
    val wav = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
    wav.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
      .putInt(16).putShort(1).putShort(1).putInt(44100).putInt(88200).putShort(2).putShort(16)
      .put("data".toByteArray()).putInt(samples.size * 2)
    samples.forEach { wav.putShort(it) }
    return wav.array()
  }
}

/** A JavaScript promise: what it was settled with, in order; a rejection by its code. */
class JsPromise : Promise {
  val settled = mutableListOf<Any?>()

  override fun resolve(value: Any?) {
    settled += value
  }

  override fun reject(code: String, message: String?) {
    settled += code
  }
}
