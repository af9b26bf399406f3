/*
 * Callback object that, when invoked, passes its stored channel to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class MobileChannelListMobileChannelListClosure2x1x3x2x1(
    private val onSelect: (EnrichedChannel) -> Unit,
    private val channel: EnrichedChannel,
) : () -> Unit {
    override fun invoke() {
        onSelect(channel)
    }
}
