/*
 * Cold Flow that gives each collector its own ObserveConfigsMapCollector, turning every preference
 * snapshot into the profile's ordered config list.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.StreamIntegrationConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps DataStore preferences to the ordered integration config list.
 */
class ObserveConfigsMapFlow(
    private val upstream: Flow<Preferences>,
    private val repository: StreamIntegrationRepository,
    private val profileId: String,
) : Flow<List<StreamIntegrationConfig>> {
    override suspend fun collect(collector: FlowCollector<List<StreamIntegrationConfig>>) {
        // Each collect call starts a separate upstream collection.
        upstream.collect(ObserveConfigsMapCollector(collector, repository, profileId))
    }
}
