/*
 * A playback snapshot for JavaScript; toMap writes only the track id, which may be null, and the
 * two flags, never the minute counts.
 */
package com.sysavik

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

data class PlayerState(
  val currentTrackId: String? = null,
  val totalMinutes: Int = 1,
  val elapsedMinutes: Int = 0,
  val isPlaying: Boolean = false,
  val isPaused: Boolean = false
)

fun PlayerState.toMap(): WritableMap {
  val map = WritableNativeMap()
  map.putString("currentTrackId", currentTrackId)
  map.putBoolean("isPlaying", isPlaying)
  map.putBoolean("isPaused", isPaused)
  return map
}
