/*
 * Forwards only the category list of each home UI state it receives to the wrapped downstream
 * collector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.FlowCollector

class CategoriesCollector(
    private val downstream: FlowCollector<List<Category>>
) : FlowCollector<HomeUiState> {
    override suspend fun emit(value: HomeUiState) {
        downstream.emit(value.categories)
    }
}
