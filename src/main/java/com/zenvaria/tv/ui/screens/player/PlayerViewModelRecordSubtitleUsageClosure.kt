/*
 * Bumps a per-language subtitle usage count kept as a JSON map in the settings DataStore: it reads
 * the current preferences snapshot, decodes the map, increments one entry and writes the whole map
 * back.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Increments the stored usage counter for the subtitle's normalized language.
 */
internal class PlayerViewModelRecordSubtitleUsageClosure(
    private val subtitle: Subtitle,
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Falls back to the label when the language code is blank; if both are blank, nothing is
        // recorded.
        var lang = subtitle.lang
        if (lang.isBlank()) {
            lang = subtitle.label
        }
        if (lang.isBlank()) return
        val normalized = viewModel.normalizeLanguage(lang)
        if (normalized.isBlank()) return

        val prefs = viewModel.context.effectiveSettingsDataStore.data.first()
        val json = prefs[viewModel.subtitleUsageKey()]
        // Int is boxed, so the map is decoded as String to Integer.
        val type: Type = TypeToken.getParameterized(
            Map::class.java,
            String::class.java,
            Int::class.javaObjectType
        ).type
        val usage: MutableMap<String, Int> = if (!json.isNullOrBlank()) {
            viewModel.gson.fromJson(json, type)
        } else {
            LinkedHashMap()
        }
        // A missing entry starts from 0, so the first use stores 1.
        usage[normalized] = (usage[normalized] ?: 0) + 1

        viewModel.context.effectiveSettingsDataStore.edit { mutablePrefs ->
            mutablePrefs[viewModel.subtitleUsageKey()] = viewModel.gson.toJson(usage)
        }
    }
}
