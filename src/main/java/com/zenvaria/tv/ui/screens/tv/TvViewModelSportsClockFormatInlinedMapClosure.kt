/*
 * Turns each preferences emission into the sports clock-format string, reading the profile-scoped
 * key when a profile id is given and otherwise the unscoped key.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * The clock format the sports view uses, read from the profile's preferences; "24h" when unset.
 */
class TvViewModelSportsClockFormatInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val profileId: String?,
    private val viewModel: TvViewModel,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { prefs ->
            val scoped = profileId?.let { viewModel.profileManager.profileStringKeyFor(it, "clock_format") }
            // Falls back to the unscoped key when profileId is null or no scoped key comes back
            // for it.
            val key = scoped ?: viewModel.profileManager.profileStringKey("clock_format")
            collector.emit(prefs[key] ?: "24h")
        }
    }
}
