package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.toStreamSource
import com.zenvaria.tv.domain.model.LocalScraperResult
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

/** Marks the plugin search as started and forwards each batch of results downstream. */
class PluginStreamsCollector(
    private val downstream: FlowCollector<List<StreamSource>>,
    private val pluginSearchStarted: AtomicReference<Boolean?>,
) : FlowCollector<Pair<*, *>> {
    /**
     * Every batch, even one with null results, marks the search as started before anything is
     * emitted downstream.
     */
    override suspend fun emit(value: Pair<*, *>) {
        pluginSearchStarted.set(true)

        // Map to StreamSource and pass the batch downstream.
        val mapped = (value.second as List<LocalScraperResult>? ?: emptyList()).map { it.toStreamSource() }
        downstream.emit(mapped)
    }
}
