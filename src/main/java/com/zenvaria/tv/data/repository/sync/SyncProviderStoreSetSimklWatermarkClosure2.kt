package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences

/** Stores the trimmed watermark, or removes it when it is blank. */
internal class SyncProviderStoreSetSimklWatermarkClosure2(
    val watermark: String?,
    val store: SyncProviderStore,
    val profileId: String
) : suspend (MutablePreferences) -> Unit {

    /**
     * The watermark is kept per profile, beside the token it belongs to. Null or whitespace input
     * removes it; otherwise the trimmed value is stored.
     */
    override suspend fun invoke(keyedStore: MutablePreferences) {
        val value = watermark?.trim().orEmpty()
        if (value.isEmpty()) {
            keyedStore.remove(store.simklWatermarkKeyFor(profileId))
        } else {
            keyedStore.set(store.simklWatermarkKeyFor(profileId), value)
        }
    }
}
