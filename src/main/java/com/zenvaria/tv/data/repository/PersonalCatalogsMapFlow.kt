/*
 * Cold flow that reads catalogs from settings snapshots. Each collection wraps the collector in a
 * new PersonalCatalogsMapCollector for this profile, and nothing runs until it is collected.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PersonalCatalogsMapFlow(
    private val upstream: Flow<Preferences>,
    private val repository: CatalogRepository,
    private val profileId: String,
) : Flow<List<CatalogConfig>> {
    override suspend fun collect(collector: FlowCollector<List<CatalogConfig>>) {
        upstream.collect(PersonalCatalogsMapCollector(collector, repository, profileId))
    }
}
