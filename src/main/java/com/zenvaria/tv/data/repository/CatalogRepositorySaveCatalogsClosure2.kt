/*
 * Edit step that writes sanitized catalogs for a profile as JSON. When given an expected snapshot,
 * it writes only if the store still matches that snapshot on every cloud catalog field. A null
 * snapshot writes without checking.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.CatalogConfig
import java.util.concurrent.atomic.AtomicReference

internal class CatalogRepositorySaveCatalogsClosure2(
    private val expected: Preferences?,
    private val profileId: String,
    private val repository: CatalogRepository,
    private val sanitized: List<CatalogConfig>,
    private val saved: AtomicReference<Boolean?>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        expected?.let { previous ->
            CatalogCloudFields.fields.forEach { field ->
                val key = repository.catalogFieldKey(profileId, field)
                // A differing field means another write came in between. Returning here leaves the
                // store untouched and saved unset, which tells the caller the save was skipped.
                if (store[key] != previous[key]) return
            }
        }
        // Without an expected snapshot this is always true; otherwise
        // CatalogCloudFields.hasBaseline decides from the store.
        val hasBaseline = expected == null ||
            CatalogCloudFields.hasBaseline(store, profileId, "catalogsByProfile")
        repository.writeCatalogField(
            store,
            profileId,
            "catalogsByProfile",
            repository.gson.toJson(sanitized),
            hasBaseline
        )
        saved.set(true)
    }
}
