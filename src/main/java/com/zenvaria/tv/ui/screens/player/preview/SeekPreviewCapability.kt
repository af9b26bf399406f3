/*
 * Set by updateStatus: UNAVAILABLE exactly when the published state is UNAVAILABLE.
 */
package com.zenvaria.tv.ui.screens.player.preview

/**
 * Whether the current source can give seek preview frames at all.
 */
internal enum class SeekPreviewCapability {
    AVAILABLE,
    UNAVAILABLE
}
