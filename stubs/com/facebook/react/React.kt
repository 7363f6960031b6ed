/*
 * Stand-in for React Native's app host (com.facebook.react), whose core is Android-only native code:
 * the host creates one React context with the native modules of all its packages, loads the app
 * into a plain root view, and passes resume, pause and destroy on to that context.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {
  val reactInstanceManager: ReactInstanceManager by lazy { ReactInstanceManager(application, getPackages()) }

  protected abstract fun getPackages(): List<ReactPackage>
}

class ReactInstanceManager(application: Application, packages: List<ReactPackage>) {
  val currentReactContext = ReactApplicationContext(application)

  init {
    currentReactContext.nativeModules = packages.flatMap { it.createNativeModules(currentReactContext) }
  }

  fun onHostResume(activity: Activity) = currentReactContext.onHostResume()

  fun onHostPause(activity: Activity) = currentReactContext.onHostPause()

  fun onHostDestroy(activity: Activity) = currentReactContext.onHostDestroy()
}

open class ReactActivityDelegate(private val activity: ReactActivity, private val mainComponentName: String?) {
  private val reactInstanceManager
    get() = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager

  open fun onCreate(savedInstanceState: Bundle?) = loadApp(mainComponentName)

  /**
   * Starts the host's React context with its native modules, and shows an empty root view: the
   * JavaScript component that would render in it is not part of this project.
   */
  protected fun loadApp(appKey: String?) {
    reactInstanceManager.currentReactContext
    activity.setContentView(FrameLayout(activity))
  }

  open fun onResume() = reactInstanceManager.onHostResume(activity)

  open fun onPause() = reactInstanceManager.onHostPause(activity)

  open fun onDestroy() = reactInstanceManager.onHostDestroy(activity)
}
