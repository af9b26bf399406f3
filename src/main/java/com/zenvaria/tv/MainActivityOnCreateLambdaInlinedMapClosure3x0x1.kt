/*
 * Exposes the settings flow as a flow of device mode override values, emitting null when the key
 * is absent.
 */
package com.zenvaria.tv

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.DEVICE_MODE_OVERRIDE_KEY
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each settings snapshot to its device mode override.
class MainActivityOnCreateLambdaInlinedMapClosure3x0x1(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Every source snapshot yields one emission even if the value repeats, and each collect starts
     * a new collection of the source.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { preferences ->
            collector.emit(preferences[DEVICE_MODE_OVERRIDE_KEY])
        }
    }
}
