/*
 * Only the disabled state is stored. Turning merging on deletes the key, so a missing key means
 * enabled; turning it off writes "false".
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class IptvRepositorySetMergeSourceChannelsClosure2(
    private val enabled: Boolean,
    private val repository: IptvRepository
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val key = repository.mergeSourceChannelsKey()
        if (enabled) store.remove(key)
        else store[key] = "false"
    }
}
