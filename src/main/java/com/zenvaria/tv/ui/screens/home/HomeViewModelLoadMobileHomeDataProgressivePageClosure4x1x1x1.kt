/*
 * Suspend function with no arguments that loads page 1 of the home category whose ID matches the
 * given catalog configuration's ID.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.MediaRepository

internal class HomeViewModelLoadMobileHomeDataProgressivePageClosure4x1x1x1(
    private val viewModel: HomeViewModel,
    private val cfg: CatalogConfig
) : suspend () -> MediaRepository.CategoryPageResult {

    override suspend fun invoke(): MediaRepository.CategoryPageResult {
        return viewModel.mediaRepository.loadHomeCategoryPage(cfg.id, page = 1)
    }
}
