/*
 * Holds one snapshot of playback state and turns it into a map that React Native can send to
 * JavaScript.
 */
package com.obnonix

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

data class PlayerState(
  val currentTrackId: String? = null,
  val totalMinutes: Int = 1,
  val elapsedMinutes: Int = 0,
  val isPlaying: Boolean = false,
  val isPaused: Boolean = false
)

/**
 * Only the track id and the two flags go into the map, so totalMinutes and elapsedMinutes never
 * reach JavaScript.
 */
fun PlayerState.toMap(): WritableMap {
  val map: WritableMap = WritableNativeMap()
  map.putString("currentTrackId", this.currentTrackId)
  map.putBoolean("isPlaying", this.isPlaying)
  map.putBoolean("isPaused", this.isPaused)
  return map
}
