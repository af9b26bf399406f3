/*
 * Turns a stream of stored preferences into a stream of server configs by decoding the JSON under
 * the repository's config key with Gson.
 */
package com.zenvaria.tv.music

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to the saved server config; unreadable JSON yields null. */
internal class MusicRepositorySpecialInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val repository: MusicRepository,
) : Flow<MusicServerConfig?> {

    override suspend fun collect(collector: FlowCollector<MusicServerConfig?>) {
        upstream.collect { prefs ->
            val config = prefs[repository.configKey]?.let { raw ->
                runCatching { repository.gson.fromJson(raw, MusicServerConfig::class.java) }.getOrNull()
            }
            // Emits once for each upstream snapshot, so a missing key emits null rather than being
            // skipped.
            collector.emit(config)
        }
    }
}
