/*
 * Collects catalog config lists and starts a full home reload on every emission; the emitted list
 * itself is never read.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.flow.FlowCollector

/** Reloads home catalogs when catalog config changes. */
internal class HomeViewModelClosure24x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<List<CatalogConfig>> {
    override suspend fun emit(value: List<CatalogConfig>) {
        viewModel.loadHomeData()
    }
}
