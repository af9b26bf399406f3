/*
 * A suspend function that fetches the trailer key for the item's type and id from the model's
 * media repository, returning null whenever the repository does.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelRequestHeroTrailerTrailerKeyClosure2x1(
    private val model: HomeViewModel,
    private val item: MediaItem
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? =
        model.mediaRepository.getTrailerKey(item.mediaType, item.id)
}
