/*
 * Callback object that, when invoked, passes only the stored channel's id to onToggleFavorite.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class MobileChannelListMobileChannelListClosure2x1x3x3x1x2x1(
    private val onToggleFavorite: (String) -> Unit,
    private val channel: EnrichedChannel,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(channel.id)
    }
}
