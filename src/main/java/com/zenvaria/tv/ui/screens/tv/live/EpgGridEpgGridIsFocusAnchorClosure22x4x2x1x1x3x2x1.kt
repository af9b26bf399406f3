/*
 * Tells whether channel ch is the row that focus should anchor to.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class EpgGridEpgGridIsFocusAnchorClosure22x4x2x1x1x3x2x1(
    private val ch: EnrichedChannel,
    private val selectedChannelId: String?,
    private val channels: List<EnrichedChannel>,
    private val activeChannelFocusId: MutableState<String?>,
) : () -> Boolean {
    /**
     * Falls back in order: active focus id, then selectedChannelId, then the first channel's id.
     * With none set and an empty list, this compares with null and gives false.
     */
    override fun invoke(): Boolean =
        ch.id == (activeChannelFocusId.value
            ?: selectedChannelId
            ?: channels.firstOrNull()?.id)
}
