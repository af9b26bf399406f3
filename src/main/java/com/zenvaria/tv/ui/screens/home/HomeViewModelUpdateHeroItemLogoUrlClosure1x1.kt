package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.withContext

/**
 * Fetches the media logo URL on the view model's network dispatcher.
 */
internal class HomeViewModelUpdateHeroItemLogoUrlClosure1x1(
    private val viewModel: HomeViewModel,
    private val item: MediaItem
) : suspend () -> String? {

    override suspend fun invoke(): String? {
        // Switching dispatchers keeps the logo lookup off the caller's thread; a null result means
        // no logo URL.
        return withContext(viewModel.networkDispatcher) {
            viewModel.mediaRepository.getLogoUrl(item.mediaType, item.id)
        }
    }
}
