/*
 * Reads the OLED black background flag from each preferences snapshot and forwards it downstream
 * as a non-null Boolean, one emission per snapshot.
 */
package com.zenvaria.tv

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.OLED_BLACK_BACKGROUND_KEY
import kotlinx.coroutines.flow.FlowCollector

// A missing preference counts as disabled.
class OledBlackCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = (value as Preferences)[OLED_BLACK_BACKGROUND_KEY] ?: false
        downstream.emit(it)
    }
}
