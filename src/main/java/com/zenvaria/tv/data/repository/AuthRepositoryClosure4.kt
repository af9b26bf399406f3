/*
 * Adds a tie-break level keyed on each candidate's update timestamp.
 */
package com.zenvaria.tv.data.repository

/** Breaks ties of [comparator] by update time. */
class AuthRepositoryClosure4<T>(
    private val comparator: Comparator<AccountSyncPayloadCandidate>
) : Comparator<AccountSyncPayloadCandidate> {
    override fun compare(first: AccountSyncPayloadCandidate, second: AccountSyncPayloadCandidate): Int {
        val result: Int = comparator.compare(first, second)
        if (result != 0) {
            return result
        }
        // compareValues sorts ascending, so among otherwise equal candidates the most recently
        // updated one comes last, and a null time sorts first.
        return compareValues(first.updatedAtMillis, second.updatedAtMillis)
    }
}
