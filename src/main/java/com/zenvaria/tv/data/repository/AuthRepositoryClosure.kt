package com.zenvaria.tv.data.repository

/** Orders sync payload candidates by their restore rank. */
class AuthRepositoryClosure<T> : Comparator<AccountSyncPayloadCandidate> {
    /**
     * Ascending order, so a candidate with a higher restore rank sorts after one with a lower
     * rank.
     */
    override fun compare(first: AccountSyncPayloadCandidate, second: AccountSyncPayloadCandidate): Int =
        compareValues(first.payload.accountSyncPayloadRestoreRank(), second.payload.accountSyncPayloadRestoreRank())
}
