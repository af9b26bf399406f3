/*
 * Wraps an upstream flow of scraper result pairs so that each pair goes through
 * PluginStreamsCollector, which flags the search as started and emits mapped stream-source lists.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each batch of plugin scraper results to stream sources. */
class PlayerViewModelLoadMediaInvokeSuspendInlinedMapClosure5x1(
    private val upstream: Flow<Pair<*, *>>,
    private val pluginSearchStarted: AtomicReference<Boolean?>,
) : Flow<List<StreamSource>> {
    /**
     * Cold flow: nothing runs upstream until collect is called, and each call builds a fresh
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<StreamSource>>) =
        upstream.collect(PluginStreamsCollector(collector, pluginSearchStarted))
}
