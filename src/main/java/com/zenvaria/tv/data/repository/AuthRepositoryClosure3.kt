/*
 * Adds one tie-break level to a chain of comparators over sync payload candidates.
 */
package com.zenvaria.tv.data.repository

/** Breaks ties of [comparator] by scoped coverage. */
class AuthRepositoryClosure3<T>(
    private val comparator: Comparator<AccountSyncPayloadCandidate>
) : Comparator<AccountSyncPayloadCandidate> {
    override fun compare(first: AccountSyncPayloadCandidate, second: AccountSyncPayloadCandidate): Int {
        val result: Int = comparator.compare(first, second)
        if (result != 0) {
            return result
        }
        // Ascending order: when the earlier keys are equal, coverage 3 sorts after coverage 1, so
        // the highest coverage ends up last.
        return compareValues(first.payload.accountSyncPayloadScopedCoverage(), second.payload.accountSyncPayloadScopedCoverage())
    }
}
