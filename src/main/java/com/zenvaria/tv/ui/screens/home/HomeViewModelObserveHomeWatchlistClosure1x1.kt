package com.zenvaria.tv.ui.screens.home

import androidx.datastore.preferences.core.Preferences
import unnamed.readPreference

internal class HomeViewModelObserveHomeWatchlistClosure1x1 :
    suspend (String, Preferences) -> Pair<String, Boolean> {
    override suspend fun invoke(profileId: String, prefs: Preferences): Pair<String, Boolean> {
        // A missing or non-Boolean value reads as null, so the home watchlist is off by default.
        val enabled = readPreference("profile_${profileId}_watchlist_on_home", prefs) as Boolean?
        return profileId to (enabled ?: false)
    }
}
