package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Reads and writes the Live-TV AI-subtitle preferences in the effective settings DataStore.
 */
object LiveAiSubsPrefs {
    val ENABLED = booleanPreferencesKey("live_ai_subs_enabled")
    val AUTO_START = booleanPreferencesKey("live_ai_subs_auto_start")

    /**
     * Stored under a general subtitle-AI key rather than a live-specific one, so Live TV reuses
     * the key entered for subtitles.
     */
    private val SHARED_API_KEY = stringPreferencesKey("subtitle_ai_api_key")
    private val SHARED_MODEL = stringPreferencesKey("subtitle_ai_model")

    /** Emits the current settings whenever the effective settings store changes. */
    fun flow(context: Context): Flow<LiveAiSubsSettings> =
        context.effectiveSettingsDataStore.data.map { prefs -> read(prefs) }

    /**
     * Missing switches default to false and a missing key to an empty string, so an empty store
     * yields all defaults.
     */
    fun read(prefs: Preferences): LiveAiSubsSettings {
        // The shared API key is only used when the shared subtitle model is Gemini.
        val isGemini = prefs[SHARED_MODEL] == "GEMINI_FLASH_25"
        // Any model other than GEMINI_FLASH_25, or none, gives an empty key, and surrounding
        // whitespace is trimmed.
        return LiveAiSubsSettings(
            enabled = prefs[ENABLED] ?: false,
            autoStart = prefs[AUTO_START] ?: false,
            apiKey = if (isGemini) (prefs[SHARED_API_KEY] ?: "").trim() else "",
        )
    }

    /**
     * Writes only this switch; the shared key and model are left untouched.
     */
    suspend fun setEnabled(context: Context, enabled: Boolean) {
        context.effectiveSettingsDataStore.edit { it[ENABLED] = enabled }
    }

    suspend fun setAutoStart(context: Context, autoStart: Boolean) {
        context.effectiveSettingsDataStore.edit { it[AUTO_START] = autoStart }
    }
}
