/*
 * Tests the SeamlessLoop module as JavaScript calls it: play queues and starts a looped track,
 * getPlayerState and pause read and change the player, state events reach listeners once each, and
 * player errors go to Sentry. JUnit builds a fresh instance per test, so each test gets its own
 * JsHost and thereby its own service, session and React context. @After closes that host and
 * Sentry. A second class covers hosts whose service cannot be bound, for this module and for the
 * older one in com.sysavik.
 */
package com.obnonix

import android.content.ComponentName
import android.content.IntentFilter

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService

import com.facebook.react.bridge.ReadableMap

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeamlessLoopModuleTest {
  private val host = JsHost()
  private val seamlessLoop = host.seamlessLoop

  /**
   * Closing the host releases the session before the next test's host makes one, and Sentry.close
   * undoes the init done by the error-report test.
   */
  @After
  fun close() {
    host.close()
    Sentry.close()
  }

  /**
   * Requires play to settle exactly once with its message, then idles until the session's player
   * really reports playing.
   */
  private fun playAndWait() {
    assertEquals(listOf("Playback started!"), host.call { seamlessLoop.play(host.playOptions(), it) })
    host.idleUntil { host.player.isPlaying }
  }

  @Test
  fun playQueuesTheTrackOncePerMinuteAndPlays() {
    playAndWait()
    // playOptions asks for minutesToLoop 3, so three copies of the same track are expected, each
    // with the same id and metadata.
    assertEquals(3, host.player.mediaItemCount)
    for (index in 0 until 3) {
      val item = host.player.getMediaItemAt(index)
      assertEquals("rain", item.mediaId)
      assertEquals("Rain", item.mediaMetadata.title.toString())
      assertEquals("Rain on a roof", item.mediaMetadata.description.toString())
      assertEquals("file:///artwork.png", item.mediaMetadata.artworkUri.toString())
    }
  }

  @Test
  fun playWithoutARequiredOptionThrowsBeforeAnyPlayback() {
    // Clearing one required string makes play throw from the bridge call itself; the test then
    // shows that nothing was queued and the promise never settled.
    val options = host.playOptions().apply { putString("trackTitle", null) }
    val promise = JsPromise()
    assertThrows(NullPointerException::class.java) { seamlessLoop.play(options, promise) }
    host.idleUntil { host.player.playbackState == Player.STATE_IDLE }
    assertEquals(0, host.player.mediaItemCount)
    assertTrue(promise.settled.isEmpty())
  }

  @Test
  fun getPlayerStateResolvesTheTrackAndWhetherItPlays() {
    playAndWait()
    // The resolved map has exactly these three keys; isPaused is the opposite of isPlaying here.
    assertEquals(mapOf("currentTrackId" to "rain", "isPlaying" to true, "isPaused" to false), host.playerState())
  }

  @Test
  fun pauseStopsPlayback() {
    playAndWait()
    assertEquals(listOf("Playback paused!"), host.call(seamlessLoop::pause))
    // After pause the player is idle rather than merely paused, yet the state still names the
    // track and reports isPaused true.
    assertEquals(Player.STATE_IDLE, host.player.playbackState)
    assertEquals(mapOf("currentTrackId" to "rain", "isPlaying" to false, "isPaused" to true), host.playerState())
  }

  @Test
  fun resumingAgainKeepsOneControllerConnected() {
    // The first getPlayerState ensures the module's controller is connected before counting, so a
    // pause and resume that added a second controller would raise the count.
    host.playerState()
    val connected = host.service.sessions.single().connectedControllers.size
    host.activityController.pause().resume()
    host.playerState()
    assertEquals(connected, host.service.sessions.single().connectedControllers.size)
  }

  @Test
  fun subscribingTwiceEmitsEachStateChangeOnce() {
    val states = mutableListOf<Any?>()
    host.reactContext.addJSEventListener("onPlayerStateChanged") { states += it }
    // The module is subscribed twice for the same event, while JavaScript listens once; one volume
    // change must still arrive as a single event.
    seamlessLoop.addListener("onPlayerStateChanged")
    seamlessLoop.addListener("onPlayerStateChanged")
    host.playerState()
    host.player.volume = 0.5f
    host.idleUntil { states.isNotEmpty() }
    assertEquals(1, states.size)
  }

  @Test
  fun listenersGetStateChangesAndPlayerErrorsGoToSentry() {
    val reports = mutableListOf<SentryEvent>()
    // A DSN on an unreachable host plus a beforeSend that records each event and returns null
    // keeps every report here, with nothing sent.
    Sentry.init { options ->
      options.dsn = "https://key@sentry.invalid/1"
      options.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> null.also { reports += event } }
    }
    val states = mutableListOf<Map<String, Any?>>()
    host.reactContext.addJSEventListener("onPlayerStateChanged") { states += (it as ReadableMap).toHashMap() }
    seamlessLoop.addListener("onPlayerStateChanged")

    // A path with no file behind it makes the player fail with a file-not-found I/O error.
    host.call { seamlessLoop.play(host.playOptions(File("/missing.wav")), it) }
    host.idleUntil { reports.isNotEmpty() }

    val report = reports.single()
    assertEquals("SeamlessLoop", report.getTag("module"))
    // The module puts the error under this context name, with its numeric code, the code's name
    // and a message.
    val error = report.contexts["SeamlessLoop Playback error"] as Map<*, *>
    assertEquals(PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND, error["errorCode"])
    assertEquals("ERROR_CODE_IO_FILE_NOT_FOUND", error["errorCodeName"])
    assertNotNull(error["message"])
    // The last state emitted after the failure still names the track but shows it as not playing
    // and paused.
    assertEquals(mapOf("currentTrackId" to "rain", "isPlaying" to false, "isPaused" to true), states.last())
  }
}

/**
 * Hosts built with bindable false cannot bind the service, so controller connection fails and
 * calls must reject with the code "ERROR".
 */
@RunWith(RobolectricTestRunner::class)
class SeamlessLoopUnboundTest {
  @Test
  fun callsRejectWhenTheControllerCannotConnect() {
    val host = JsHost(bindable = false)
    // Only the first settlement is checked here, while the older module below must settle exactly
    // once.
    assertEquals("ERROR", host.call(host.seamlessLoop::getPlayerState).first())
    host.close()
  }

  @Test
  fun olderModuleRejectsWhenTheControllerCannotConnect() {
    val host = JsHost(bindable = false)
    // Registers the older PlaybackService under the media session interface so the older module
    // finds a service to bind; binding still fails because the host declared that action
    // unbindable.
    val service = ComponentName(host.application, com.sysavik.PlaybackService::class.java)
    shadowOf(host.application.packageManager).addServiceIfNotPresent(service)
    shadowOf(host.application.packageManager)
      .addIntentFilterForService(service, IntentFilter(MediaSessionService.SERVICE_INTERFACE))
    val seamlessLoop = com.sysavik.SeamlessLoopModule(host.reactContext)
    // This module is built by hand outside the React host, so its onHostResume is called directly,
    // as the host would call it on resume.
    seamlessLoop.onHostResume()
    assertEquals(listOf("ERROR"), host.call(seamlessLoop::getPlayerState))
    host.close()
  }
}
