/*
 * Turns a home state flow into a flow of its category lists; each collect call subscribes upstream
 * again through a new CategoriesCollector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoriesFlow(
    private val upstream: Flow<HomeUiState>
) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        upstream.collect(CategoriesCollector(collector))
    }
}
