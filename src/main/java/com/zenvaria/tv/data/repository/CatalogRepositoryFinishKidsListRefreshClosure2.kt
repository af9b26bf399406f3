package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.CatalogConfig
import unnamed.MetaPreview

    /**
 * Reconciles the kids approval set stored under [key] with the members of a finished list refresh,
 * writing it back only when it changed.
 */
internal class CatalogRepositoryFinishKidsListRefreshClosure2(private val key: Preferences.Key<Set<String>>, private val catalog: CatalogConfig, private val refresh: KidsListRefresh, private val refs: List<MetaPreview>) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(store: MutablePreferences) {
        // A missing key counts as an empty set.
        val current = store[key] ?: emptySet()
        val next = KidsTrustedTitles.retainMembers(
            current = current,
            catalog = catalog,
            previouslyApproved = refresh.previouslyApproved,
            refs = refs
        )
        // Skipping equal writes avoids a needless store update and emission to its observers.
        if (current != next) store[key] = next
    }
}
