package com.zenvaria.tv.ui.screens.collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Loads every row concurrently, at most as many at once as [rowSlots] permits. Results are
 * published after each row and once more when all rows are done.
 */
internal class ServiceHomeViewModelLoadPageClosure2(
        private val rows: List<ServiceHome.Row>,
        private val viewModel: ServiceHomeViewModel,
        private val filter: ServiceHome.Filter,
        private val loaded: Array<ServiceHomeRowState?>,
        private val rowSlots: Semaphore
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
                rows.mapIndexed { index, row ->
                                scope.launch {
                                        // The permit is held only while the row loads, so
                                        // publishing never blocks another row from starting.
                                        val rowState =
                                                rowSlots.withPermit { viewModel.loadRow(row) }
                                        // Each job writes only its own index, so rows keep their
                                        // order whatever order they finish in.
                                        loaded[index] = rowState
                                        viewModel.publish(filter, loaded, false)
                                }
                        }.forEach { it.join() }
                // Runs after every job has joined, marking the page complete with all rows filled.
                viewModel.publish(filter, loaded, true)
        }
}
