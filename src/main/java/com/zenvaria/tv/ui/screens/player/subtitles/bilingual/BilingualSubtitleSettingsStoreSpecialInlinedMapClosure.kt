/*
 * Wraps a preferences flow so each collector receives one Boolean per snapshot; the key check
 * itself is delegated to SettingsAiKeyCollector.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether a non-blank AI API key is stored.
 */
class BilingualSubtitleSettingsStoreSpecialInlinedMapClosure(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SettingsAiKeyCollector(collector))
    }
}
