/*
 * Collector that turns each settings snapshot into the profile's saved catalogs via
 * readCatalogsFromPrefs. A missing or unreadable field emits an empty list instead of failing the
 * flow.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.flow.FlowCollector

class PersonalCatalogsMapCollector<T>(
    private val downstream: FlowCollector<List<CatalogConfig>>,
    private val repository: CatalogRepository,
    private val profileId: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        downstream.emit(repository.readCatalogsFromPrefs(profileId, preferences))
    }
}
