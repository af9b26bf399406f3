/*
 * Turns the preferences flow into a flow of scraper lists; each collect call subscribes upstream
 * through a new ScrapersCollector, which does the decoding and the empty-list fallback.
 */
package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.ScraperInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Flow that emits scrapers list.
 */
class ScrapersFlow(
    private val upstream: Flow<Preferences>,
    private val store: PluginDataStore,
) : Flow<List<ScraperInfo>> {
    override suspend fun collect(collector: FlowCollector<List<ScraperInfo>>) {
        upstream.collect(ScrapersCollector(collector, store))
    }
}
