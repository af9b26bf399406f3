/*
 * Turns each live AI subtitle settings value into a flag list and forwards it to the downstream
 * collector.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsSettings
import kotlinx.coroutines.flow.FlowCollector

class LiveAiSubsFlagsCollector(
    private val downstream: FlowCollector<List<Boolean>>,
) : FlowCollector<LiveAiSubsSettings> {
    override suspend fun emit(value: LiveAiSubsSettings) {
        // The order is fixed: enabled first, then autoStart.
        downstream.emit(listOf(value.enabled, value.autoStart))
    }
}
