/*
 * Removes one item from the watchlist through the view model. On touch input a long-press haptic
 * pulse plays first, while other input removes the item without feedback.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.zenvaria.tv.data.model.MediaItem

internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x1x1(
    private val touch: Boolean,
    private val haptic: HapticFeedback,
    private val viewModel: WatchlistViewModel,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        if (touch) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        viewModel.removeFromWatchlist(item)
    }
}
