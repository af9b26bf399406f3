/*
 * Per-profile body of the transformLatest in observeCatalogs: for one active profile id it streams
 * that profile's saved catalogs from the settings store. When a new id arrives, transformLatest
 * cancels this collection.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll

class CatalogRepositoryObservePersonalCatalogsInlinedFlatMapLatestClosure(
    private val repository: CatalogRepository,
) : suspend (FlowCollector<List<CatalogConfig>>, String) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<CatalogConfig>>,
        profileId: String,
    ) {
        val preferences = PersonalCatalogsMapFlow(
            repository.context.settingsDataStore.data
                .distinctUntilChanged(CatalogSettingsComparison(repository, profileId)),
            repository,
            profileId,
        )
        collector.emitAll(preferences)
    }
}
