/*
 * Snapshot of preview support for one source generation and request; the defaults describe no
 * source, and availability depends only on capability, not state.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal data class SeekPreviewStatus(
    val sourceGeneration: Long = 0L,
    val capability: SeekPreviewCapability = SeekPreviewCapability.UNAVAILABLE,
    val state: SeekPreviewState = SeekPreviewState.UNAVAILABLE,
    val reason: String? = "No source",
    val requestId: Long = 0L
) {
    val isAvailable: Boolean get() = capability == SeekPreviewCapability.AVAILABLE
}
