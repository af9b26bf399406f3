/*
 * Orders items newest first: comparing b against a makes an updatedAtMs of 200 sort before one of
 * 100.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.repository.ContinueWatchingItem

class RemoteSyncManagerGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x1 :
    Comparator<ContinueWatchingItem> {
    override fun compare(a: ContinueWatchingItem, b: ContinueWatchingItem): Int {
        return compareValuesBy(b, a) { it.updatedAtMs }
    }
}
