/*
 * Keeps the view model's home-upcoming flag and items in step with one profile's boolean setting,
 * refreshing the items when it turns on and clearing them when it turns off.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Subscribes to the per-profile "coming up on home" toggle and (re)loads the
 * Home-rail upcoming items.
 */
internal class ReleaseCalendarViewModelClosure1x1(
    private val viewModel: ReleaseCalendarViewModel,
    private val context: Context
) : suspend (String) -> Unit {
    override suspend operator fun invoke(profileId: String) {
        // Reset first so a previous profile's state is not shown before the first snapshot
        // arrives.
        viewModel.homeUpcomingEnabled = false
        viewModel._homeUpcomingItems.value = emptyList<ReleaseEvent>()
        val key = booleanPreferencesKey("profile_${profileId}_coming_up_on_home")
        // An absent key reads as false; distinctUntilChanged ignores snapshots where only other
        // settings changed.
        context.effectiveSettingsDataStore.data
            .map { prefs -> prefs[key] == true }
            .distinctUntilChanged()
            .collectLatest { enabled ->
                viewModel.homeUpcomingEnabled = enabled
                if (enabled) viewModel.refreshHomeUpcoming() else viewModel._homeUpcomingItems.value = emptyList<ReleaseEvent>()
            }
    }
}
