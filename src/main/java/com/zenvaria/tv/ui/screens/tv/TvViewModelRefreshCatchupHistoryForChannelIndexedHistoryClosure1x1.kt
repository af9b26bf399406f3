/*
 * Wraps a suspend call that returns the repository's indexed catch-up guide for one channel id,
 * and it ignores the passed coroutine scope.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelRefreshCatchupHistoryForChannelIndexedHistoryClosure1x1(
    private val viewModel: TvViewModel,
    private val id: String
) : suspend (CoroutineScope) -> Map<String, IptvNowNext> {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext> =
        viewModel.iptvRepository.indexedCatchupGuide(id)
}
