package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

// Forwards the ids of each emitted catalog list as a set.
class CatalogIdCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<List<com.zenvaria.tv.data.model.CatalogConfig>> {
    /**
     * Duplicate ids collapse into one set entry; an empty list emits an empty set.
     */
    override suspend fun emit(value: List<com.zenvaria.tv.data.model.CatalogConfig>) {
        downstream.emit(value.map { it.id }.toSet())
    }
}
