/*
 * Chains onto the wrapped comparator, which decides first; only pairs it calls equal are then
 * ordered by progress ascending, lower before higher.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.repository.ContinueWatchingItem

class RemoteSyncManagerGetContinueWatchingInvokeSuspendLambdaInlinedThenByClosure2x3x2(
    private val previous: Comparator<ContinueWatchingItem>
) : Comparator<ContinueWatchingItem> {
    override fun compare(a: ContinueWatchingItem, b: ContinueWatchingItem): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        return compareValuesBy(a, b) { it.progress }
    }
}
