/*
 * Packs a repository request for one page of one home category into a suspend block; calling it
 * performs the fetch and returns the repository's page result unchanged.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.MediaRepository

internal class HomeViewModelLoadNextPageForCategoryResultClosure2x1(
    private val viewModel: HomeViewModel,
    private val categoryId: String,
    private val nextPage: Int
) : suspend () -> MediaRepository.CategoryPageResult {

    override suspend fun invoke(): MediaRepository.CategoryPageResult {
        return viewModel.mediaRepository.loadHomeCategoryPage(
            categoryId,
            nextPage
        )
    }
}
