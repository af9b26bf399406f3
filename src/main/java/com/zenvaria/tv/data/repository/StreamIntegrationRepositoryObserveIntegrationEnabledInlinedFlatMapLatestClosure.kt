/*
 * Suspend function taking a collector and a profile id; it forwards the fixed type's enabled flag,
 * read from the settings DataStore, to that collector.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits whether the given [type] is enabled for the given profile.
 */
class StreamIntegrationRepositoryObserveIntegrationEnabledInlinedFlatMapLatestClosure(
    private val repository: StreamIntegrationRepository,
    private val type: StreamIntegrationType,
) : suspend (FlowCollector<Boolean>, String) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, profileId: String) {
        // emitAll suspends while the DataStore data flow runs, so this call keeps emitting the
        // flag on every settings change until the flow ends or the coroutine is cancelled.
        collector.emitAll(
            ObserveIntegrationEnabledMapFlow(repository.context.settingsDataStore.data, repository, profileId, type),
        )
    }
}
