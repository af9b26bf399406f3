/*
 * Forwards each call to loadHomeCategoryPage on the stored receiver, which must be a
 * MediaRepository; any other receiver makes the cast throw ClassCastException on invoke.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.MediaRepository

// Bound reference to MediaRepository.loadHomeCategoryPage.
internal class HomeViewModelLoadHomeDataCategoriesWeTrakrRecommendationsClosure1x1x1x1(
    private val receiver: Any?
) : suspend (String, Int) -> MediaRepository.CategoryPageResult {
    override suspend fun invoke(categoryId: String, offset: Int): MediaRepository.CategoryPageResult {
        return (receiver as MediaRepository).loadHomeCategoryPage(categoryId, offset)
    }
}
