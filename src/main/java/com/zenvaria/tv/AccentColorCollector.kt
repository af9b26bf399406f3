package com.zenvaria.tv

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.ACCENT_COLOR_KEY
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored accent color, or null when none is set.
class AccentColorCollector<T>(
    private val downstream: FlowCollector<String?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // No default is applied here, unlike the OLED flag; absence stays null.
        val it = (value as Preferences)[ACCENT_COLOR_KEY]
        downstream.emit(it)
    }
}
