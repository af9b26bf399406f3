package com.zenvaria.tv.data.repository.sync

import unnamed.MutableKeyedStore
import unnamed.StoreKey
import unnamed.putLong

/** Records when the MDBList OAuth tokens were updated. */
internal class SyncProviderStoreSetMdbListOAuthTokensClosure3(
    val updatedKey: StoreKey,
    val updatedAt: Long
) : suspend (MutableKeyedStore) -> Unit {

    /**
     * updatedAt is supplied by the caller, which keeps this write deterministic for a given input.
     */
    override suspend fun invoke(keyedStore: MutableKeyedStore) {
        putLong(updatedAt, keyedStore, updatedKey)
    }
}
