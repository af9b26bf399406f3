/*
 * Fetches one addon's subtitles for the given content and maps each entry to a Subtitle with a
 * resolved language, label and fallback id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioSubtitle
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.Subtitle
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryFetchSubtitlesForSelectedStreamJobsAttemptClosure2x1x1x2x1(
    private val addon: Addon,
    private val repository: StreamRepository,
    private val type: String,
    private val contentId: String,
    private val videoHash: String?,
    private val videoSize: Long?
) : suspend (CoroutineScope) -> List<Subtitle> {

    override suspend fun invoke(scope: CoroutineScope): List<Subtitle> = with(repository) {
        // An addon with no URL cannot be queried, so it contributes an empty list.
        val baseUrl = addon.url ?: return emptyList()
        val parsedBase = getAddonBaseUrl(baseUrl)
        val requestUrl = buildSubtitlesUrl(
            parsedBase.first,
            type,
            contentId,
            parsedBase.second,
            videoHash,
            videoSize
        )

        val response = streamApi.getSubtitles(requestUrl)
        // A null subtitles list yields an empty result, and the index only builds ids for entries
        // lacking one.
        return response.subtitles?.mapIndexed { index: Int, sub: StremioSubtitle ->
            val hintedLang = sub.lang?.trim()?.lowercase()?.take(2) ?: "und"
            val normalized = normalizeLanguageCode(sub.lang)
            // Prefers the normalized code; if that is blank, falls back to the raw tag's first two
            // lowercase letters, so " EN-us" becomes "en".
            val finalLang = if (normalized.isNotBlank()) normalized else hintedLang
            Subtitle(
                sub.id ?: "${addon.id}_sub_hint_$index",
                sub.url ?: "",
                finalLang,
                buildSubtitleLabel(finalLang, sub.label, addon.name, sub.id),
                addon.name
            )
        } ?: emptyList()
    }
}
