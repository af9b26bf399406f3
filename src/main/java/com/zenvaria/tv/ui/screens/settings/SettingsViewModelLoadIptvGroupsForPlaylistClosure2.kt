/*
 * Lists the distinct group names of snapshot channels whose id starts with the given prefix, in
 * first-seen order, trimming each name and turning blank ones into "Ungrouped".
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.IptvSnapshot
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelLoadIptvGroupsForPlaylistClosure2(
    private val snapshot: IptvSnapshot?,
    private val prefix: String,
) : suspend (CoroutineScope) -> List<String> {
    /**
     * A null snapshot yields an empty list; for example, groups " News", "" and "News" give [News,
     * Ungrouped].
     */
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        snapshot?.channels
            ?.asSequence()
            ?.filter { it.id.startsWith(prefix) }
            ?.map { it.group.trim().ifBlank { "Ungrouped" } }
            ?.distinct()
            ?.toList()
            ?: emptyList()
}
