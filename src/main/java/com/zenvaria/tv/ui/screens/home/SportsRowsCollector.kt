/*
 * Stores each emitted category list as the state flow's current value, replacing the previous one;
 * StateFlow does not re-emit a list equal to the current one.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class SportsRowsCollector(
    private val state: MutableStateFlow<List<Category>>,
) : FlowCollector<List<Category>> {
    override suspend fun emit(value: List<Category>) {
        state.value = value
    }
}
