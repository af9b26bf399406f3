/*
 * Suspend function object that asks the view model's media repository for one item's logo URL, by
 * media type and id.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal class HomeViewModelOnFocusChangedLogoJobsLogoUrlClosure1x1x1x1(
    private val viewModel: HomeViewModel,
    private val item: MediaItem,
) : suspend () -> String? {
    override suspend fun invoke(): String? = viewModel.mediaRepository
        .getLogoUrl(item.mediaType, item.id)
}
