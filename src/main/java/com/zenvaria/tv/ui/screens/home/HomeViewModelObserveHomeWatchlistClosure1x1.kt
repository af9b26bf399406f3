/*
 * Looks up the profile's watchlist-on-home boolean in a Preferences snapshot, under a key built
 * from the profile id, and returns the id paired with that value, or with false when it is absent.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class HomeViewModelObserveHomeWatchlistClosure1x1 :
    suspend (String, Preferences) -> Pair<String, Boolean> {
    override suspend fun invoke(profileId: String, prefs: Preferences): Pair<String, Boolean> {
        val enabled = prefs.asMap()[booleanPreferencesKey("profile_${profileId}_watchlist_on_home")] as? Boolean
        return profileId to (enabled ?: false)
    }
}
