/*
 * Sets or clears one profile's SIMKL access token, encrypting the trimmed value through
 * SecureStorage with a fixed label before it is written.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.util.SecureStorage
import androidx.datastore.preferences.core.MutablePreferences

/** Stores the SIMKL access token encrypted; a blank token also clears the watermark. */
internal class SyncProviderStoreSetSimklAccessTokenClosure3(
    val token: String?,
    val store: SyncProviderStore,
    val profileId: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        val value = token?.trim().orEmpty()
        // A non-blank token leaves any stored watermark unchanged; only this branch removes it.
        if (value.isEmpty()) {
            keyedStore.remove(store.simklAccessTokenKeyFor(profileId))
            keyedStore.remove(store.simklWatermarkKeyFor(profileId))
        } else {
            keyedStore.set(
                store.simklAccessTokenKeyFor(profileId),
                SecureStorage.encrypt(value, "arvio_simkl_access_token")
            )
        }
    }
}
