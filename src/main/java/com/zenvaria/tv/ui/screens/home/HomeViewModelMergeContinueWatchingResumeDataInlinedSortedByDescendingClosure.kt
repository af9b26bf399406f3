package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.WatchHistoryEntry
import java.util.Comparator

/**
 * Newest first: updated_at wins over paused_at, and entries with neither sort last as an empty
 * string. Timestamps compare as plain strings.
 */
class HomeViewModelMergeContinueWatchingResumeDataInlinedSortedByDescendingClosure : Comparator<WatchHistoryEntry> {
    override fun compare(a: WatchHistoryEntry, b: WatchHistoryEntry): Int =
        (b.updated_at ?: b.paused_at ?: "").compareTo(a.updated_at ?: a.paused_at ?: "")
}
