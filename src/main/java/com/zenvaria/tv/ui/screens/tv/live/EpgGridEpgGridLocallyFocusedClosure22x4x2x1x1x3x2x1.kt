/*
 * Tells whether channel ch holds focus locally in the channel list.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class EpgGridEpgGridLocallyFocusedClosure22x4x2x1x1x3x2x1(
    private val ch: EnrichedChannel,
    private val focusMode: EpgGridFocusMode,
    private val activeChannelFocusId: MutableState<String?>,
) : () -> Boolean {
    /**
     * True only when ch matches the active focus id and focusMode is ChannelList; a null active id
     * never matches.
     */
    override fun invoke(): Boolean =
        ch.id == activeChannelFocusId.value && focusMode == EpgGridFocusMode.ChannelList
}
