/*
 * Builds the picker's row list. The source depends on whether a catalog exists, whether a query is
 * set, and which tab is active. The result is then filtered against the keys already present in
 * the multiview.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal object PickerRowsComputation {
    internal fun channelName(channel: EnrichedChannel): String = channel.name

    /**
     * Joins the title and channel name so a search can match either. For example, "Final" on
     * "Sports 1" gives "Final Sports 1".
     */
    internal fun tileLabel(tile: MultiviewTile): String = "${tile.title} ${tile.channel.name}"

    fun compute(
        catalog: MultiviewChannelCatalog?,
        q: String,
        candidates: List<MultiviewTile>,
        openGroup: String?,
        tabState: MutableState<PickerTab?>,
        favoritesState: State<List<EnrichedChannel>?>,
        groupsState: State<List<MultiviewGroup>>,
        present: Set<String>,
    ): List<PickerRow> {
        // Branch order matters. Without a catalog, only the candidate tiles are used, and a
        // non-empty query overrides the selected tab.
        val rows: List<PickerRow> = when {
            catalog == null && q.isEmpty() ->
                candidates.map { PickerRow.Game(it) }
            catalog == null ->
                multiviewSearch(candidates, q) { tileLabel(it) }.map { PickerRow.Game(it) }
            q.isNotEmpty() ->
                multiviewSearch(catalog.channels, q) { channelName(it) }
                    .map { PickerRow.Channel(it) }
            tabState.value == PickerTab.Favorites ->
                (favoritesState.value ?: emptyList()).map { PickerRow.Channel(it) }
            // Shows at most the first 300 group channels.
            tabState.value == PickerTab.Group -> catalog.groupChannels.take(300).map { PickerRow.Channel(it) }
            // The Back row always comes first, above the channels of the open group.
            tabState.value == PickerTab.Groups && openGroup != null ->
                listOf<PickerRow>(PickerRow.Back) + multiviewChannelsInGroup(catalog.channels, openGroup).map { PickerRow.Channel(it) }
            // With no group open, the Groups tab lists the groups themselves. Group and Back rows
            // are never removed by the present filter below, which drops channels by
            // "channel:<id>" and tiles by their key.
            tabState.value == PickerTab.Groups ->
                groupsState.value.map { PickerRow.Group(it) }
            else -> emptyList()
        }
        // Drop rows whose channel or tile is already present.
        return rows.filterNot { row ->
            when (row) {
                is PickerRow.Channel -> "channel:${row.channel.id}" in present
                is PickerRow.Game -> row.tile.key in present
                else -> false
            }
        }
    }
}
