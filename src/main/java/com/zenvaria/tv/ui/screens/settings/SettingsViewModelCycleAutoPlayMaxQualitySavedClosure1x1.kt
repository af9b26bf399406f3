/*
 * A preference edit that saves a new autoplay maximum quality and lowers the stored minimum to
 * match when the minimum would otherwise rank higher.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.ui.screens.details.minQualityThreshold

internal class SettingsViewModelCycleAutoPlayMaxQualitySavedClosure1x1(
    private val key: Preferences.Key<String>,
    private val next: String,
    private val minKey: Preferences.Key<String>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[key] = next
        val current = prefs[minKey]
        // Keep the minimum quality from exceeding the new maximum.
        if (minQualityThreshold(current ?: "Any") > AutoplayLimits(next).qualityScore) {
            prefs[minKey] = next
        }
    }
}
