/*
 * Returns the Coil ImageLoader that OkHttpProvider.createCoilImageLoader builds from the view
 * model's context. The CoroutineScope argument is not used, so the class serves only as a
 * coroutine block.
 */
package com.zenvaria.tv.ui.screens.settings

import coil.ImageLoader

import com.zenvaria.tv.network.OkHttpProvider
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelSetDnsProviderImageLoaderClosure1x1(
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> ImageLoader {
    override suspend fun invoke(scope: CoroutineScope): ImageLoader {
        return OkHttpProvider.createCoilImageLoader(viewModel.context)
    }
}
