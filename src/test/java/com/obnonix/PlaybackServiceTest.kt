/*
 * Drives PlaybackService both through a real MediaController and directly, and checks three rules:
 * which commands its session offers to controllers, when removing the app's task makes the service
 * stop itself, and that destroying it releases its session. The task and destroy tests build the
 * service without JsHost, fetch the session through onGetSession with a test-only controller info,
 * and act on its player at once.
 */
package com.obnonix

import android.content.ComponentName
import android.os.Bundle

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
  /**
   * A test-only controller description that is enough for onGetSession to hand out the session.
   */
  private val controllerInfo = MediaSession.ControllerInfo.createTestOnlyControllerInfo("com.obnonix", 0, 0, 0, 0, false, Bundle.EMPTY)

  @Test
  fun connectedControllersCannotSeekInTheItemOrSkip() {
    val host = JsHost()
    // Binds a real controller to the service by its component name; JsHost registered the
    // service's binder, so the future completes while the looper idles.
    val future = MediaController.Builder(host.application, SessionToken(host.application, ComponentName(host.application, PlaybackService::class.java))).buildAsync()
    host.idleUntil { future.isDone }
    host.call { host.seamlessLoop.play(host.playOptions(), it) }
    // With minutesToLoop 3, play queues three items; waiting for all three to reach the controller
    // means its commands reflect a loaded playlist.
    host.idleUntil { future.get().mediaItemCount == 3 }
    val commands = future.get().availableCommands
    assertFalse(commands.contains(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM))
    assertFalse(commands.contains(Player.COMMAND_SEEK_TO_PREVIOUS))
    assertFalse(commands.contains(Player.COMMAND_SEEK_TO_NEXT))
    // Moving to the next queued item stays allowed, while seeking within an item and the
    // previous/next seek commands are withheld.
    assertTrue(commands.contains(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM))
    MediaController.releaseFuture(future)
    host.close()
  }

  @Test
  fun aRemovedTaskStopsTheServiceUnlessPlaybackIsWantedWithItemsQueued() {
    // Each triple is playWhenReady, queued item count and whether the service must stop itself:
    // true with 3 items keeps it running, while false with 3 or true with 0 stops it.
    for ((playWhenReady, items, stops) in listOf(Triple(true, 3, false), Triple(false, 3, true), Triple(true, 0, true))) {
      val service = Robolectric.buildService(PlaybackService::class.java).create()
      val player = service.get().onGetSession(controllerInfo)!!.player
      player.setMediaItems(List(items) { MediaItem.fromUri("file:///loop.wav") })
      player.playWhenReady = playWhenReady
      service.get().onTaskRemoved(null)
      assertEquals(stops, shadowOf(service.get()).isStoppedBySelf)
      // Releases this round's session before the next round creates a service, since session ids
      // are unique per process.
      service.destroy()
    }
  }

  @Test
  fun destroyReleasesTheSession() {
    val service = Robolectric.buildService(PlaybackService::class.java).create()
    assertNotNull(service.get().onGetSession(controllerInfo))
    service.destroy()
    // Once destroyed, the service hands out no session, so no controller can reach the released
    // one.
    assertNull(service.get().onGetSession(controllerInfo))
  }
}
