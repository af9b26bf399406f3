package com.zenvaria.tv.data.repository

/** Breaks ties of [comparator] by profile count, treating a missing count as -1. */
class AuthRepositoryClosure2<T>(
    private val comparator: Comparator<AccountSyncPayloadCandidate>
) : Comparator<AccountSyncPayloadCandidate> {
    override fun compare(first: AccountSyncPayloadCandidate, second: AccountSyncPayloadCandidate): Int {
        val result: Int = comparator.compare(first, second)
        if (result != 0) {
            return result
        }
        // A missing profile count maps to -1, so it sorts before any payload reporting zero or
        // more profiles, including zero itself.
        return compareValues(first.payload.accountSyncPayloadProfileCount() ?: -1, second.payload.accountSyncPayloadProfileCount() ?: -1)
    }
}
