/*
 * Updates the hidden category list for one Stalker catalog kind by adding or removing the target
 * keys and then dropping duplicates.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.data.model.StalkerCatalogKind

internal class IptvRepositorySetStalkerCategoriesHiddenClosure2(
    private val repository: IptvRepository,
    private val kind: StalkerCatalogKind,
    private val hidden: Boolean,
    private val targetKeys: HashSet<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val updated = repository.decodeHiddenStalkerCategories(store, kind).toMutableList().apply {
            if (hidden) addAll(targetKeys) else removeAll { it in targetKeys }
        }.distinct()
        // An empty list removes the key instead of saving [], so unhiding the last category leaves
        // no entry for that kind.
        if (updated.isEmpty()) {
            store.remove(repository.hiddenStalkerCategoriesKey(kind))
        } else {
            store[repository.hiddenStalkerCategoriesKey(kind)] = repository.gson.toJson(updated)
        }
    }
}
