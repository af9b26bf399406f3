/*
 * Turns each DataStore Preferences snapshot into the profile's complete integration config list:
 * the stored order is parsed, completed with the default order, and each type gets its enabled
 * flag and its index.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.StreamIntegrationConfig
import com.zenvaria.tv.data.model.StreamIntegrationType
import kotlinx.coroutines.flow.FlowCollector

/** Collector for [ObserveConfigsMapFlow] — merges the stored order with the default order. */
class ObserveConfigsMapCollector(
    private val downstream: FlowCollector<List<StreamIntegrationConfig>>,
    private val repository: StreamIntegrationRepository,
    private val profileId: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[repository.orderKey(profileId)].orEmpty()
        // A blank or missing value gives an empty order, and ids that fromId cannot resolve are
        // dropped.
        val ordered = raw.takeIf { it.isNotBlank() }
            ?.split(",")
            ?.mapNotNull(StreamIntegrationType::fromId)
            ?: emptyList()
        // Stored order first, then any default types not yet listed
        val mergedOrder = (ordered + StreamIntegrationType.DEFAULT_ORDER).distinct()
        downstream.emit(
            mergedOrder.mapIndexed { index, type ->
                StreamIntegrationConfig(
                    type = type,
                    enabled = value[repository.enabledKey(profileId, type)] ?: true,
                    position = index,
                )
            },
        )
    }
}
