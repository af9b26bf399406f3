/*
 * Flow collector that passes each emitted list of catalog configurations to the view model, which
 * updates the available watchlist sources from it.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.flow.FlowCollector

internal class WatchlistViewModelObserveCatalogsAndHomeServersClosure1x1(
    private val viewModel: WatchlistViewModel
) : FlowCollector<List<CatalogConfig>> {
    override suspend fun emit(value: List<CatalogConfig>) {
        viewModel.updateAvailableSources(value)
    }
}
