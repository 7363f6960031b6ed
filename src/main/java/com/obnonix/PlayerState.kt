package com.obnonix

/**
 * totalMinutes defaults to 1 and elapsedMinutes to 0. toMap sends neither to JavaScript.
 */
data class PlayerState(
  val currentTrackId: String? = null,
  val totalMinutes: Int = 1,
  val elapsedMinutes: Int = 0,
  val isPlaying: Boolean = false,
  val isPaused: Boolean = false
) {
}
