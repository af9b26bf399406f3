/*
 * Maps each preferences snapshot to the stored accent color string, passing null downstream when
 * no color is saved.
 */
package com.zenvaria.tv

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MainActivityOnCreateLambdaInlinedMapClosure3x8x1(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AccentColorCollector(collector))
    }
}
