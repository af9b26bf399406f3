/*
 * Suspend block that returns the channels provider finds for query q, ignoring its CoroutineScope
 * argument.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlinx.coroutines.CoroutineScope

internal class SearchOverlaySearchOverlayProviderResultsClosure3x1x1x1(
    private val provider: suspend (String) -> List<EnrichedChannel>,
    private val q: String,
) : suspend (CoroutineScope) -> List<EnrichedChannel> {
    override suspend fun invoke(scope: CoroutineScope): List<EnrichedChannel> = provider(q)
}
