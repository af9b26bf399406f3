/*
 * produceState body that loads the picker's favourite channels.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The catalog's favourite channels in favourites order; empty without a catalog. */
internal class MultiviewPickerMultiviewPickerFavoritesClosure2x2x1(
    private val catalog: MultiviewChannelCatalog?,
) : suspend (ProduceStateScope<List<EnrichedChannel>?>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<List<EnrichedChannel>?>) {
        val source = catalog
        // Without a catalog the list is set empty at once. Otherwise multiviewFavoriteChannels
        // runs on Dispatchers.Default, off the composition's coroutine context.
        scope.value = if (source == null) {
            emptyList()
        } else {
            withContext(Dispatchers.Default) { multiviewFavoriteChannels(source.channels, source.favoriteIds) }
        }
    }
}
