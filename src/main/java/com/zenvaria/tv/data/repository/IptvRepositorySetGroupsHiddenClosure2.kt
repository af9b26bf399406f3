/*
 * Adds the target group keys to the stored hidden-group list, or removes them from it. The list is
 * then saved as JSON with duplicates dropped, so hiding a group that is already hidden still
 * leaves one entry.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class IptvRepositorySetGroupsHiddenClosure2(
    private val repository: IptvRepository,
    private val hidden: Boolean,
    private val targetKeys: HashSet<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val updated = repository.decodeHiddenGroups(store).toMutableList().apply {
            if (hidden) addAll(targetKeys) else removeAll { it in targetKeys }
        }
        store[repository.hiddenGroupsKey()] = repository.gson.toJson(updated.distinct())
    }
}
