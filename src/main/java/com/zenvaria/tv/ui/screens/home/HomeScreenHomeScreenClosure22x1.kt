/*
 * Reports the focused item to the view model after focus has rested, and preloads logos for nearby
 * rows. Each distinct triple of row, item and navigation time restarts the collector, and
 * collectLatest cancels a pending wait when focus moves. Nothing runs when home background work is
 * not allowed.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import com.zenvaria.tv.data.model.Category

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The navigation time is in the triple, so a new navigation event restarts the wait even on the
 * same item.
 */
private fun HomeFocusState.captureRowFocus(): Triple<Int, Int, Long> =
    Triple(currentRowIndex, currentItemIndex, lastNavEventTime)

// Once focus has rested on an item, reports it and preloads logos for the focused row and the next two.
internal class HomeScreenHomeScreenClosure22x1(
    private val allowHomeBackgroundWork: Boolean,
    private val focusState: HomeFocusState,
    private val viewModel: HomeViewModel,
    private val latestDisplayCategories: State<List<Category>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (allowHomeBackgroundWork) {
                val rowPreloadIdleMs = 320L
                snapshotFlow { focusState.captureRowFocus() }
                    .distinctUntilChanged()
                    .collectLatest { focusSnapshot ->
                        val rowIndex = focusSnapshot.first
                        val itemIndex = focusSnapshot.second
                        val lastNavTime = focusSnapshot.third
                        // Example: navigation at 10,000 ms and now 10,100 gives idleFor 100, so it
                        // waits 220 ms more. A time of zero or less counts as already idle.
                        val idleFor = if (lastNavTime > 0L) SystemClock.elapsedRealtime() - lastNavTime else rowPreloadIdleMs
                        if (idleFor < rowPreloadIdleMs) {
                            delay(rowPreloadIdleMs - idleFor)
                        }
                        // Focus moved during the wait without cancelling the collector, so this
                        // snapshot is dropped.
                        if (focusState.currentRowIndex != rowIndex) return@collectLatest
                        if (focusState.currentItemIndex != itemIndex) return@collectLatest
                        val categories = latestDisplayCategories.value
                        // The category is null when the row index is past the end of the list.
                        viewModel.onFocusChanged(rowIndex, itemIndex, true, categories.getOrNull(rowIndex))
                        // Covers three rows, the focused one and the next two; getOrNull skips
                        // rows past the end, and only the focused row is passed true.
                        for (rown in rowIndex..(rowIndex + 2)) {
                            categories.getOrNull(rown)?.let { category ->
                                viewModel.preloadLogosForCategory(rown, rown == rowIndex, category)
                            }
                        }
                    }
            }
    }
}
