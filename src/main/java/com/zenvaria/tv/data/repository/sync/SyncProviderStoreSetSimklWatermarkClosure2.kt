package com.zenvaria.tv.data.repository.sync

import unnamed.MutableKeyedStore

/** Stores the trimmed watermark, or removes it when it is blank. */
internal class SyncProviderStoreSetSimklWatermarkClosure2(
    val watermark: String?,
    val store: SyncProviderStore
) : suspend (MutableKeyedStore) -> Unit {

    /**
     * The watermark key takes no profile id, unlike the token key. Null or whitespace input
     * removes it; otherwise the trimmed value is stored.
     */
    override suspend fun invoke(keyedStore: MutableKeyedStore) {
        val value = watermark?.trim().orEmpty()
        if (value.isEmpty()) {
            keyedStore.remove(store.simklWatermarkKey())
        } else {
            keyedStore.set(store.simklWatermarkKey(), value)
        }
    }
}
