@file:JvmName("SeamlessLoopModuleKt")

package com.obnonix

/**
 * The whole pattern is one capture group, so group 1 equals the full match.
 */
const val AUDIO_FILE_REGEX: String = "([a-z]+.mp3)"
