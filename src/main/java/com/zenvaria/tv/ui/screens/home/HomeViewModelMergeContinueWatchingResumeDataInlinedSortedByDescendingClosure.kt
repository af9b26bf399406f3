/*
 * Sorts records in descending string order of updated_at, or of paused_at when updated_at is null;
 * records with neither come last.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.api.WatchHistoryRecord
import java.util.Comparator

class HomeViewModelMergeContinueWatchingResumeDataInlinedSortedByDescendingClosure : Comparator<WatchHistoryRecord> {
    override fun compare(a: WatchHistoryRecord, b: WatchHistoryRecord): Int =
        (b.updated_at ?: b.paused_at ?: "").compareTo(a.updated_at ?: a.paused_at ?: "")
}
