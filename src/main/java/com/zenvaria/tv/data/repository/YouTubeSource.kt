/*
 * Turns a title and its season and episode into a search query, hands the search to a
 * caller-supplied function, then keeps only long results whose titles contain one of the given
 * names and maps them to stream sources. Names and video titles both pass through normalize, so
 * they are compared in the same form.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.YouTubeKidsCorpus
import com.zenvaria.tv.data.api.YouTubeSearchVideo
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import java.text.Normalizer

object YouTubeSource {

    const val PROVIDER_ID = "youtube"
    /**
     * Videos shorter than 300 seconds (five minutes) are dropped by streams.
     */
    const val MIN_LENGTH_SECONDS = 300
    private val MARKS = Regex("\\p{M}")
    private val APOSTROPHES = Regex("['’`\"״׳]")
    private val NON_WORD = Regex("[^\\p{L}\\p{N}]+")

    /**
     * NFD splits accented letters so their marks can be stripped, quotes vanish without a gap, and
     * other symbol runs become one space, so "Café's Hit!" becomes "cafes hit".
     */
    internal fun normalize(text: String): String {
        val decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).lowercase()
        return decomposed
            .replace(MARKS, "")
            .replace(APOSTROPHES, "")
            .replace(NON_WORD, " ")
            .trim()
    }

    fun query(mediaType: MediaType, title: String, year: Int?, season: Int?, episode: Int?): String? {
        val cleanTitle = title.trim()
        if (cleanTitle.isEmpty()) return null
        return if (mediaType == MediaType.MOVIE) {
            // A year is appended only when positive, so "Up" with 2009 gives "Up 2009" and a null
            // year gives "Up".
            listOfNotNull(cleanTitle, year.takeIf { it != null && it > 0 }?.toString()).joinToString(" ")
        } else {
            val seasonValue = season ?: 1
            val episodeValue = episode ?: 1
            "$cleanTitle season $seasonValue episode $episodeValue"
        }
    }

    /**
     * Adds nothing of its own and returns whatever searcher returns.
     */
    suspend fun search(
        query: String,
        kidsCorpus: YouTubeKidsCorpus,
        searcher: suspend (String, YouTubeKidsCorpus) -> List<YouTubeSearchVideo>
    ): List<YouTubeSearchVideo> = searcher(query, kidsCorpus)

    fun streams(
        videos: List<YouTubeSearchVideo>,
        names: List<String?>
    ): List<StreamSource> {
        // Normalized, non-empty, distinct name tokens to match against video titles
        val queryTokens = names
            .mapNotNull { name -> name?.let { normalize(it) }?.takeIf { it.isNotEmpty() } }
            .distinct()
        // An unknown duration counts as 0 and is dropped. Padding with spaces makes tokens match
        // whole words, so "up" matches "up 2009" but not "upload". With no tokens, every long
        // enough video is kept.
        return videos
            .filter { video ->
                (video.durationSeconds ?: 0) >= MIN_LENGTH_SECONDS &&
                    (
                        queryTokens.isEmpty() ||
                            normalize(video.title)
                                .let { " $it " }
                                .let { title -> queryTokens.any { token -> title.contains(" $token ") } }
                        )
            }
            .map { video ->
                YouTubeCollection.stream(video.id).copy(
                    title = video.title,
                    duration = video.duration.orEmpty(),
                    subtitle = listOfNotNull(video.channel, video.duration, video.views).joinToString(" \u00B7 ")
                )
            }
    }
}
