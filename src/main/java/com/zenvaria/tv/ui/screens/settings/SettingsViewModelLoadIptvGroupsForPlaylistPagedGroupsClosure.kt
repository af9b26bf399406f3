/*
 * Builds the distinct, trimmed group names for one playlist from the repository's per-group
 * channel counts, skipping groups whose count is not above zero and naming blank groups
 * "Ungrouped".
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

/**
 * For example, entries (p1, " Kids ", 3), (p2, "Kids", 5) and (p1, "", 0) give [Kids] for playlist
 * p1, because the empty group has count 0.
 */
internal class SettingsViewModelLoadIptvGroupsForPlaylistPagedGroupsClosure(
    private val viewModel: SettingsViewModel,
    private val playlistId: String,
) : suspend (CoroutineScope) -> List<String> {
    // Each entry is (playlist id, group name, channel count).
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        viewModel.iptvRepository.pagedPlaylistGroupCounts()
            .asSequence()
            .filter { (id, _, count) -> id == playlistId && count > 0 }
            .map { (_, group, _) -> group.trim().ifBlank { "Ungrouped" } }
            .distinct()
            .toList()
}
