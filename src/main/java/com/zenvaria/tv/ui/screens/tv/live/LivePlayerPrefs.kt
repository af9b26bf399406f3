/*
 * Stores two live-TV player settings in one private SharedPreferences file: the picture mode as an
 * enum ordinal, and per-channel audio languages as a JSON object string. Reads fall back instead
 * of failing: an out-of-range ordinal gives Fit, and a missing or unparsable JSON string gives an
 * empty map. Writes go through apply, so they are asynchronous.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import org.json.JSONObject

object LivePlayerPrefs {
    private const val FILE = "live_tv_player"
    private const val AUDIO = "audio_by_channel"
    private const val PICTURE = "picture_mode"
    /**
     * Caps how many channel entries saveAudioChoices writes.
     */
    private const val AUDIO_LIMIT = 200

    /**
     * The mode is looked up by its position in the enum, so reordering LivePictureMode entries
     * changes what a saved value means.
     */
    fun pictureMode(context: Context): LivePictureMode =
        LivePictureMode.entries.getOrNull(
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(PICTURE, 0),
        ) ?: LivePictureMode.Fit

    fun savePictureMode(
        context: Context,
        mode: LivePictureMode,
    ) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit()
            .putInt(PICTURE, mode.ordinal)
            .apply()
    }

    fun audioChoices(context: Context): Map<String, String> =
        runCatching {
            val raw =
                context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                    .getString(AUDIO, null) ?: return emptyMap()
            val json = JSONObject(raw)
            buildMap {
                // Channels whose saved language is blank are skipped, so they read back as having
                // no choice.
                json.keys().forEach { id ->
                    json.optString(id).takeIf(String::isNotBlank)?.let { put(id, it) }
                }
            }
        }.getOrDefault(emptyMap())

    fun saveAudioChoices(
        context: Context,
        choices: Map<String, String>,
    ) {
        // Only the last 200 entries in the map's iteration order are kept; with 250 entries, the
        // first 50 are dropped.
        val retained =
            choices.entries
                .toList()
                .takeLast(AUDIO_LIMIT)
                .fold(JSONObject()) { json, (id, language) ->
                    json.put(id, language)
                }
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit()
            .putString(AUDIO, retained.toString())
            .apply()
    }
}
