package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Watchdog for a home load: after 8 seconds it sets the load error flag if nothing useful has
 * shown.
 */
internal class HomeViewModelLoadMobileHomeDataProgressiveClosure6(
    private val requestId: Long,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(8_000L)
        // A newer load has started, so this watchdog must not flag that load's state.
        if (requestId != viewModel.loadHomeRequestId) return

        // After the grace period, flag the state unless some row other than
        // continue watching already shows a real (non-placeholder) item.
        val categories = viewModel._uiState.value.categories
        val hasLoadedRow = categories.any { category ->
            category.id != "continue_watching" && category.items.any { !it.isPlaceholder }
        }
        if (hasLoadedRow) return

        viewModel._uiState.value = viewModel._uiState.value.copy(
            isLoadError = true
        )
    }
}
