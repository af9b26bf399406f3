/*
 * Collects a category-list flow and pushes each emitted list into a shared state flow through
 * SportsRowsCollector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class HomeViewModelSportsHomeRowsClosure3x1(
    private val flow: Flow<List<Category>>,
    private val state: MutableStateFlow<List<Category>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the source flow completes or is cancelled.
        flow.collect(SportsRowsCollector(state))
    }
}
