package com.zenvaria.tv

import androidx.compose.runtime.State
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.resolveAppLanguage
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the app language for the active profile.
class LanguageMapCollector<T>(
    private val downstream: FlowCollector<String>,
    private val activeProfileIdDelegate: State<*>
) : FlowCollector<T> {
    /**
     * The cast assumes upstream emits Preferences; any other element type throws
     * ClassCastException.
     */
    override suspend fun emit(value: T) {
        // The profile id is read at each emission, so a profile switch applies on the next
        // preferences snapshot, not immediately.
        val it = resolveAppLanguage(value as Preferences, MainActivity.readActiveProfileId(activeProfileIdDelegate))
        downstream.emit(it)
    }
}
