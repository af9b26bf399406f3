/*
 * Binds one channel to the long-press handler and forwards the caller's Boolean to it unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x2x1(
    private val onChannelLongPress: (EnrichedChannel, Boolean) -> Unit,
    private val ch: EnrichedChannel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onChannelLongPress(ch, value)
    }
}
