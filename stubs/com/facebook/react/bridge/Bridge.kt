/*
 * Stand-in for React Native's bridge (com.facebook.react.bridge), whose maps and JavaScript runtime are
 * native code: a React context finds native modules by name, passes host lifecycle to its listeners
 * and delivers emitted events to the JavaScript side's listeners; a WritableNativeMap keeps what is
 * put in it and reads back as a ReadableMap.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

import java.util.concurrent.CopyOnWriteArrayList

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface JavaScriptModule

interface NativeModule {
  fun getName(): String
}

interface LifecycleEventListener {
  fun onHostResume()
  fun onHostPause()
  fun onHostDestroy()
}

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?)
}

interface ReadableMap {
  fun getString(name: String): String?
  fun getInt(name: String): Int
  fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
  fun putString(key: String, value: String?)
  fun putInt(key: String, value: Int)
  fun putBoolean(key: String, value: Boolean)
}

class WritableNativeMap : WritableMap {
  private val values = HashMap<String, Any?>()

  override fun getString(name: String) = values[name] as String?
  override fun getInt(name: String) = (values[name] as Number).toInt()
  override fun toHashMap() = HashMap(values)
  override fun putString(key: String, value: String?) { values[key] = value }
  override fun putInt(key: String, value: Int) { values[key] = value }
  override fun putBoolean(key: String, value: Boolean) { values[key] = value }
}

open class ReactContext(base: Context) : ContextWrapper(base) {
  internal var nativeModules = listOf<NativeModule>()
  private val lifecycleEventListeners = CopyOnWriteArrayList<LifecycleEventListener>()
  private val jsEventListeners = HashMap<String, MutableList<(Any?) -> Unit>>()
  private val deviceEventEmitter = object : RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) = jsEventListeners[eventName].orEmpty().forEach { it(data) }
  }

  fun getNativeModule(moduleName: String) = nativeModules.find { it.getName() == moduleName }

  /**
   * Only records the listener, unlike React Native, which also calls onHostResume on a listener
   * added while the host is already resumed.
   */
  fun addLifecycleEventListener(listener: LifecycleEventListener) = lifecycleEventListeners.add(listener)

  fun onHostResume() = lifecycleEventListeners.forEach { it.onHostResume() }

  fun onHostPause() = lifecycleEventListeners.forEach { it.onHostPause() }

  fun onHostDestroy() = lifecycleEventListeners.forEach { it.onHostDestroy() }

  /**
   * Casts the single event emitter to the requested interface, unlike React Native, which returns
   * a proxy for any JavaScript module interface; any other interface fails here.
   */
  fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(deviceEventEmitter)

  /** The JavaScript side's `DeviceEventEmitter.addListener(eventName, listener)`. */
  fun addJSEventListener(eventName: String, listener: (Any?) -> Unit) {
    jsEventListeners.getOrPut(eventName) { mutableListOf() }.add(listener)
  }
}

class ReactApplicationContext(base: Context) : ReactContext(base)

abstract class ReactContextBaseJavaModule(protected val reactApplicationContext: ReactApplicationContext) : NativeModule
