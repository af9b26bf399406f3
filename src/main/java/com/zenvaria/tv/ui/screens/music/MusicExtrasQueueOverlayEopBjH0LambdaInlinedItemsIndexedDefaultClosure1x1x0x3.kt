/*
 * Renders one row of a lazy list whose items are positions into playback.queue. The row's move,
 * remove and skip callbacks on viewModel are bound to that position.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicTrack

class MusicExtrasQueueOverlayEopBjH0LambdaInlinedItemsIndexedDefaultClosure1x1x0x3(private val items: List<Any>, private val playback: MusicPlaybackState, private val accent: Color, private val viewModel: MusicActions, private val upNext: List<Int>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val qi: Int = items.get(index) as Int
        val t: MusicTrack? = playback.queue.getOrNull(qi)
        // A position past the queue's end renders nothing instead of throwing.
        if (t == null) return
        // Move callbacks are null while shuffling or at the list edges. For example, with upNext
        // [4, 7, 9] and matching items, index 0 gets only moveInQueue(4, 7) and index 2 gets only
        // moveInQueue(9, 7).
        QueueRow(
            t,
            false,
            accent,
            if (playback.shuffle || index <= 0) null
                        else { { viewModel.moveInQueue(qi, upNext.get(index - 1)) } },
            if (playback.shuffle || index >= upNext.lastIndex) null
                        else { { viewModel.moveInQueue(qi, upNext.get(index + 1)) } },
            { viewModel.removeFromQueue(qi) },
            { viewModel.skipTo(qi) },
        )
    }
}
