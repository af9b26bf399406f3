package com.zenvaria.tv.ui.screens.tv.live

/**
 * A single row in the (flat) channel picker.
 */
internal sealed class PickerRow(val key: String) {
    data object Back : PickerRow("back")
    /**
     * Keys are prefixed per kind ("f:", "g:", "c:") so rows of different kinds never collide in a
     * shared list.
     */
    class Group(val group: MultiviewGroup) : PickerRow("f:${group.name}")
    class Game(val tile: MultiviewTile) : PickerRow("g:${tile.key}")
    class Channel(val channel: EnrichedChannel) : PickerRow("c:${channel.id}")
}
