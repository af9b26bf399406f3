/*
 * Suspend closure that rewrites the saved IPTV config with a new Stalker portal list.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.StalkerPortalEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Stores [portals] as the profile's Stalker portals, keeping its other sources as saved. */
internal class SettingsViewModelPersistStalkerPortalsClosure1x1(
    private val model: SettingsViewModel,
    private val portals: List<StalkerPortalEntry>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // first() takes one emission, so the save runs once per call rather than on each later
        // config change.
        val config = model.iptvRepository.observePersonalConfig().first()
        model.iptvRepository.saveConfig(config.copy(stalkerPortals = portals))
    }
}
