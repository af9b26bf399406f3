/*
 * Callback object that, when invoked, passes its stored channel to onLongPress.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class MobileChannelListMobileChannelListClosure2x1x3x1x1(
    private val onLongPress: (EnrichedChannel) -> Unit,
    private val channel: EnrichedChannel,
) : () -> Unit {
    override fun invoke() {
        onLongPress(channel)
    }
}
