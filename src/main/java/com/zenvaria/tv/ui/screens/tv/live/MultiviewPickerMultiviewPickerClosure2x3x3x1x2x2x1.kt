/*
 * Click action for a channel row: each call builds one MultiviewTile and calls onPick once.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** A picked channel becomes a tile: through the catalog, which adds its now-playing caption. */
internal class MultiviewPickerMultiviewPickerClosure2x3x3x1x2x2x1(
    private val catalog: MultiviewChannelCatalog?,
    private val onPick: (MultiviewTile) -> Unit,
    private val row: PickerRow.Channel,
) : () -> Unit {
    override fun invoke() {
        // Falls back to a plain tile from the channel's source when there is no catalog or the
        // catalog returns null.
        onPick(catalog?.tile(row.channel) ?: channelMultiviewTile(row.channel.source))
    }
}
