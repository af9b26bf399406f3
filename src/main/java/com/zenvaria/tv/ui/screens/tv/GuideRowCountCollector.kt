/*
 * Reads the guide row count from each preferences snapshot using a profile-scoped key and emits it
 * downstream, or null when it is missing, non-numeric, or outside 6..10.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GuideRowCountCollector<T>(
    private val collector: FlowCollector<Int?>,
    private val profileId: String?,
    private val model: TvViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // A non-null profileId reads that profile's key; otherwise the current profile's key is
        // used.
        val key = profileId?.let { model.profileManager.profileStringKeyFor(it, "guide_row_count") }
            ?: model.profileManager.profileStringKey("guide_row_count")
        // For example, "8" yields 8, while "12" or "abc" yields null.
        val rowCount = prefs[key]?.toIntOrNull()?.takeIf { it in 6..10 }
        collector.emit(rowCount)
    }
}
