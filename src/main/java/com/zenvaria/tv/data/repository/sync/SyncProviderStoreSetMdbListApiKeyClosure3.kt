package com.zenvaria.tv.data.repository.sync

import unnamed.MutableKeyedStore
import unnamed.StoreKey
import unnamed.putLong

/** Records when the MDBList API key was updated. */
internal class SyncProviderStoreSetMdbListApiKeyClosure3(
    val updatedKey: StoreKey,
    val updatedAt: Long
) : suspend (MutableKeyedStore) -> Unit {

    /**
     * The timestamp comes from the caller, not the clock here, so the value stored is the one the
     * caller chose.
     */
    override suspend fun invoke(keyedStore: MutableKeyedStore) {
        putLong(updatedAt, keyedStore, updatedKey)
    }
}
