/*
 * Lifecycle of a preview request, from idle through loading to ready or unavailable.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal enum class SeekPreviewState {
    IDLE,
    LOADING,
    READY,
    UNAVAILABLE
}
