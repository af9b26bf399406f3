package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndex
import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndexKey
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Builds the channel-label index from the stored channel labels of the key's provider
 * ("all" reads every provider).
 *
 * Cancellation is cooperative: it is checked inside the visitor for every label.
 */
internal class TvViewModelSportsBroadcasterIndexJobClosure(
    private val key: SportsBroadcasterIndexKey,
    private val viewModel: TvViewModel,
) : suspend (CoroutineScope) -> SportsBroadcasterIndex {
    override suspend fun invoke(scope: CoroutineScope): SportsBroadcasterIndex {
        // Captured here because the visitor lambda is not a suspend context and cannot read
        // coroutineContext itself.
        val context = coroutineContext
        return SportsBroadcasterIndex.build(key) { visit ->
            viewModel.iptvRepository.visitStoredChannelLabels(key.providerId.takeUnless { it == "all" }) { id, name, streamUrl ->
                context.ensureActive()
                visit(id, name, streamUrl)
            }
        }
    }
}
