package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Registers the channel's focus requester while the row is composed and unregisters it on dispose,
 * unless another requester has replaced it in the meantime.
 */
internal class EpgGridEpgGridClosure22x4x2x1x1x3x1x1(
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val ch: EnrichedChannel,
    private val channelFocusRequester: FocusRequester
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // A later registration for the same id overwrites the earlier one.
        channelFocusRequesters[ch.id] = channelFocusRequester
        return scope.onDispose {
            // The identity check prevents a disposing old row from removing a requester that a
            // recomposed row has already put in its place.
            if (channelFocusRequesters[ch.id] === channelFocusRequester) {
                channelFocusRequesters.remove(ch.id)
            }
        }
    }
}
