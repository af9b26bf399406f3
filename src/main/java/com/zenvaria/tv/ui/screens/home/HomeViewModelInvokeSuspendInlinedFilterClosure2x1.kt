package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.TraktConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the Trakt connection states that require reconnecting. */
class HomeViewModelInvokeSuspendInlinedFilterClosure2x1(
    private val upstream: Flow<TraktConnection>,
) : Flow<TraktConnection> {
    /**
     * Upstream is collected only when this flow is collected, once per collector.
     */
    override suspend fun collect(collector: FlowCollector<TraktConnection>) {
        // Each collection wraps the collector anew, so no state is shared between collectors.
        upstream.collect(ReconnectRequiredCollector(collector))
    }
}
