package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.ui.screens.home.HomeProfilePreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps profile preferences to the trailer settings used by the service home screen. */
class ServiceHomeViewModelSpecialInlinedMapClosure(
        private val upstream: Flow<HomeProfilePreferences>
) : Flow<ServiceHomeTrailerSettings> {
        override suspend fun collect(collector: FlowCollector<ServiceHomeTrailerSettings>) {
                // Emits one settings value per upstream preferences value, in the same order, and
                // completes when upstream completes.
                upstream.collect { value ->
                        collector.emit(value.toTrailerSettings())
                }
        }
}
