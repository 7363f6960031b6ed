package com.obnonix

import android.os.Build
import android.os.Bundle

import androidx.core.view.WindowInsetsControllerCompat

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.swmansion.rnscreens.fragment.restoration.RNScreensFragmentFactory

import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must be set before super.onCreate, because super.onCreate restores saved fragments through
    // this factory.
    supportFragmentManager.fragmentFactory = RNScreensFragmentFactory()
    super.onCreate(savedInstanceState)
    // Set the nav bar color you want them to be against the colors of the backgrounds
    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
    // False gives light navigation bar icons, for a dark background.
    windowInsetsController.isAppearanceLightNavigationBars = false

    // If your app targets Android 10 or higher, you can opt-out the contrast enforcement
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // The property exists only from API 29, hence the version check.
      window.isNavigationBarContrastEnforced = false
    }
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
        this,
        true,
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled
        ))
  }
}
