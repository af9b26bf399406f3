/*
 * Saves a Stalker portal list, then brings settings in line with what the repository actually
 * stored. The write runs as SettingsViewModelPersistStalkerPortalsClosure1x1 on the IO dispatcher
 * and must finish first. The personal config read afterwards, not the portals argument, then feeds
 * the connection-limit save, change detection, UI state, a forced cloud sync and a forced IPTV
 * refresh.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.IptvAccountInfoParser
import com.zenvaria.tv.data.repository.IptvConnectionLimit
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

internal class SettingsViewModelPersistStalkerPortalsClosure(
    private val model: SettingsViewModel,
    private val previous: List<StalkerPortalEntry>,
    private val newSourceConnectionLimit: IptvConnectionLimit?,
    private val portals: List<StalkerPortalEntry>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, SettingsViewModelPersistStalkerPortalsClosure1x1(model, portals))
        // first() takes one current emission rather than collecting the flow.
        val latestConfig = model.iptvRepository.observePersonalConfig().first()
        model.saveNewSourceConnectionLimit(
            previousAccountIds = previous.map(::entryId),
            currentAccountIds = latestConfig.stalkerPortals.map(::entryId),
            connectionLimit = newSourceConnectionLimit
        )
        // Entries are matched by id, with IptvAccountInfoParser fingerprints supplied to spot
        // changed ones.
        model.onIptvSourcesSaved(
            model.changedAccountSources(
                previousAccounts = previous,
                currentAccounts = latestConfig.stalkerPortals,
                fingerprint = { it.fingerprint() },
                entryId = { it.id }
            ),
            latestConfig.playlists,
            latestConfig.stalkerPortals
        )
        // UI state gets the stored portals before sync and refresh start.
        model._uiState.value = model._uiState.value.copy(stalkerPortals = latestConfig.stalkerPortals)
        model.syncLocalStateToCloud(force = true)
        model.refreshIptv(bypassCache = true, force = true, showLoading = true)
    }
}

private fun entryId(entry: StalkerPortalEntry): String = entry.id

private fun StalkerPortalEntry.fingerprint(): String = IptvAccountInfoParser.fingerprint(this)
