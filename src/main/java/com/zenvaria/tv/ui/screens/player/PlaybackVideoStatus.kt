/*
 * Declares three video states for playback, with no behavior attached.
 */
package com.zenvaria.tv.ui.screens.player

internal enum class PlaybackVideoStatus { PENDING, REAL, PLACEHOLDER }
