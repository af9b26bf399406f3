/*
 * Maps each Preferences snapshot to the enabled flag of one integration type for one profile.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.StreamIntegrationType
import kotlinx.coroutines.flow.FlowCollector

class ObserveIntegrationEnabledMapCollector(
    private val downstream: FlowCollector<Boolean>,
    private val repository: StreamIntegrationRepository,
    private val profileId: String,
    private val type: StreamIntegrationType,
) : FlowCollector<Preferences> {
    /**
     * Emits once per snapshot, even when this flag did not change; nothing here filters repeats.
     */
    override suspend fun emit(value: Preferences) {
        // Integrations without a stored flag count as enabled
        downstream.emit(value[repository.enabledKey(profileId, type)] ?: true)
    }
}
