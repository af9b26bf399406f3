/*
 * Cold Flow that turns a Preferences stream into one integration type's enabled flag through
 * ObserveIntegrationEnabledMapCollector.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.StreamIntegrationType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveIntegrationEnabledMapFlow(
    private val upstream: Flow<Preferences>,
    private val repository: StreamIntegrationRepository,
    private val profileId: String,
    private val type: StreamIntegrationType,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call builds a fresh collector bound to the fixed profile and type.
        upstream.collect(ObserveIntegrationEnabledMapCollector(collector, repository, profileId, type))
    }
}
