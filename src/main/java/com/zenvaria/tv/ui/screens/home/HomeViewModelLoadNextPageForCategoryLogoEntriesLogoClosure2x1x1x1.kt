/*
 * Wraps one repository logo lookup, by the item's media type and id, as a suspend block returning
 * a nullable URL.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal class HomeViewModelLoadNextPageForCategoryLogoEntriesLogoClosure2x1x1x1(
    private val viewModel: HomeViewModel,
    private val item: MediaItem
) : suspend () -> String? {

    override suspend fun invoke(): String? {
        return viewModel.mediaRepository.getLogoUrl(item.mediaType, item.id)
    }
}
