/*
 * Checks under Robolectric what launching MainActivity sets up: the screens fragment factory and a
 * navigation bar with no enforced contrast and no light appearance. It also checks that once the
 * activity has resumed, the SeamlessLoop module reports the playback service's player as not
 * playing.
 */
package com.obnonix

import androidx.core.view.WindowInsetsControllerCompat

import com.swmansion.rnscreens.fragment.restoration.RNScreensFragmentFactory

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun launchSetsUpTheScreenAndResumeConnectsSeamlessLoopToPlaybackService() {
    val host = JsHost()
    val window = host.activity.window
    assertTrue(host.activity.supportFragmentManager.fragmentFactory is RNScreensFragmentFactory)
    assertFalse(window.isNavigationBarContrastEnforced)
    assertFalse(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars)

    // A rejection would make call return the code "ERROR" and fail the cast to a map, so reaching
    // false here means getPlayerState resolved.
    assertEquals(false, host.playerState()["isPlaying"])
    host.close()
  }
}
