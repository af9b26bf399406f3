/*
 * Maps each preferences snapshot to whether the OLED black background is on, emitting false when
 * the key is absent.
 */
package com.zenvaria.tv

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MainActivityOnCreateLambdaInlinedMapClosure3x6x1(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(OledBlackCollector(collector))
    }
}
