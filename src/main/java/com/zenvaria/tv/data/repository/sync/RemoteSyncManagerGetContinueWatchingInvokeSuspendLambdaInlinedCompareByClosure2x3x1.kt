/*
 * Orders continue-watching items by updatedAtMs ascending, so an item updated at 100 sorts before
 * one at 200.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.repository.ContinueWatchingItem

class RemoteSyncManagerGetContinueWatchingInvokeSuspendLambdaInlinedCompareByClosure2x3x1 :
    Comparator<ContinueWatchingItem> {
    override fun compare(a: ContinueWatchingItem, b: ContinueWatchingItem): Int {
        return compareValuesBy(a, b) { it.updatedAtMs }
    }
}
