@file:JvmName("PlayerStateKt")

package com.obnonix

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

/**
 * Only the track id and the two play flags go to JavaScript. A null track id becomes a null entry.
 */
fun PlayerState.toMap(): WritableMap {
  val map: WritableMap = WritableNativeMap()
  map.putString("currentTrackId", this.currentTrackId)
  map.putBoolean("isPlaying", this.isPlaying)
  map.putBoolean("isPaused", this.isPaused)
  return map
}
