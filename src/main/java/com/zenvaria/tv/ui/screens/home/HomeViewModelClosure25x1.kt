/*
 * Maps a profile id and a preferences snapshot to that profile's approved catalog set, returned
 * together with the id.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.repository.KidsTrustedCatalogs

/** Loads trusted-catalog approvals for the current profile. */
internal class HomeViewModelClosure25x1 : suspend (String, Preferences) -> Pair<String, Set<String>> {
    override suspend fun invoke(profileId: String, prefs: Preferences): Pair<String, Set<String>> {
        // A missing key yields an empty set rather than null.
        val approvals = prefs[KidsTrustedCatalogs.approvalsKey(profileId)] ?: emptySet()
        return Pair(profileId, approvals)
    }
}
