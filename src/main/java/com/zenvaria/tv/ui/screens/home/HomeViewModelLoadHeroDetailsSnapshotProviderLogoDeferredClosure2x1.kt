/*
 * Resolves the primary network logo from the item's media type and id. Errors are not caught here,
 * so they reach whoever awaits the result.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadHeroDetailsSnapshotProviderLogoDeferredClosure2x1(
    private val viewModel: HomeViewModel,
    private val item: MediaItem
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        return viewModel.resolvePrimaryNetworkLogo(item.mediaType, item.id)
    }
}
