/*
 * Turns a flow of catalog config lists into a flow of their id sets, handing each emitted list to
 * CatalogIdCollector.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeViewModelSpecialInlinedMapClosure(
    private val source: Flow<List<com.zenvaria.tv.data.model.CatalogConfig>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(CatalogIdCollector(collector))
    }
}
