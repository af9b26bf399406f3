/*
 * Holds the channel lists offered for multiview and builds a tile for a channel, using its current
 * programme title as the subtitle.
 */
package com.zenvaria.tv.ui.screens.tv.live

class MultiviewChannelCatalog(
    val channels: List<EnrichedChannel>,
    val favoriteIds: List<String>,
    val groupChannels: List<EnrichedChannel>,
    val nowTitle: (String) -> String?,
) {
    fun tile(channel: EnrichedChannel): MultiviewTile =
        channelMultiviewTile(channel.source, subtitle = nowTitle(channel.id))
}
