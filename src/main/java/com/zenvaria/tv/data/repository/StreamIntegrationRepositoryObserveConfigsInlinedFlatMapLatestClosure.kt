package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationConfig
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Observes the integration order + enabled set for the given profile and re-emits whenever the
 * settings DataStore changes.
 */
class StreamIntegrationRepositoryObserveConfigsInlinedFlatMapLatestClosure(
    private val repository: StreamIntegrationRepository,
) : suspend (FlowCollector<List<StreamIntegrationConfig>>, String) -> Unit {
    /**
     * Every DataStore change re-reads the profile's order and flags, so downstream sees the full
     * config list again even when only an unrelated setting changed.
     */
    override suspend fun invoke(collector: FlowCollector<List<StreamIntegrationConfig>>, profileId: String) {
        collector.emitAll(ObserveConfigsMapFlow(repository.context.settingsDataStore.data, repository, profileId))
    }
}
