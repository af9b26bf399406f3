/*
 * Only the enabled state is stored. Enabling writes "true" and disabling deletes the key, so a
 * missing key means off.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class IptvRepositorySetStartLastChannelClosure2(
    private val enabled: Boolean,
    private val repository: IptvRepository
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val key = repository.startLastChannelKey()
        if (enabled) store[key] = "true"
        else store.remove(key)
    }
}
