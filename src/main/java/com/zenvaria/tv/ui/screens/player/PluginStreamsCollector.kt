package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.toStreamSource
import com.zenvaria.tv.domain.model.LocalScraperResult
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ga5

/** Marks the plugin search as started and forwards each batch of results downstream. */
class PluginStreamsCollector(
    private val downstream: FlowCollector<List<StreamSource>>,
    private val pluginSearchStarted: AtomicReference<Boolean?>,
) : FlowCollector<ga5<*, *>> {
    /**
     * Every batch, even one with null results, marks the search as started before anything is
     * emitted downstream.
     */
    override suspend fun emit(value: ga5<*, *>) {
        pluginSearchStarted.set(true)

        // Map to StreamSource and pass the batch downstream.
        val mapped = (value.n as List<LocalScraperResult>? ?: emptyList()).map { it.toStreamSource() }
        downstream.emit(mapped)
    }
}
