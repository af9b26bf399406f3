/*
 * Click callback that binds one channel, so the shared onChannelSelect receives the clicked row.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x1x1(
    private val onChannelSelect: (EnrichedChannel) -> Unit,
    private val ch: EnrichedChannel
) : () -> Unit {
    override fun invoke() {
        onChannelSelect(ch)
    }
}
