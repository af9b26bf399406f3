package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.ScraperInfo
import unnamed.Flow2
import unnamed.FlowCollector
import unnamed.Preferences

/**
 * Flow that emits scrapers list.
 */
class ScrapersFlow(
    private val upstream: Flow2<Preferences>,
    private val store: PluginDataStore,
) : Flow2<List<ScraperInfo>> {
    /**
     * Wraps the caller's collector per collection; emits once per upstream snapshot.
     */
    override suspend fun collect(collector: FlowCollector<List<ScraperInfo>>) {
        upstream.collect(ScrapersCollector(collector, store))
    }
}
