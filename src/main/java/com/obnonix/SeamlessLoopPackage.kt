/*
 * Gives React Native one native module, SeamlessLoopModule, built on whatever React context the
 * host passes in when it collects its packages' modules.
 */
package com.obnonix

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class SeamlessLoopPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(SeamlessLoopModule(reactContext))
}
