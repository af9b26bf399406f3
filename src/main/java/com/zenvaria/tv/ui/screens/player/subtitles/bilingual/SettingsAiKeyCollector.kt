/*
 * Maps each preferences snapshot to a Boolean for a downstream collector, based on the AI API key
 * entry.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsAiKeyCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = value[BilingualSubtitleSettingsStore.AI_API_KEY]
        // Emits false whether the key is missing, empty or only whitespace.
        collector.emit(!key.isNullOrBlank())
    }
}
