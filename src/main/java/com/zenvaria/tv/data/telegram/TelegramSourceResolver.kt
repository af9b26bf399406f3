/*
 * Turns a title into Telegram stream sources. resolveDetailed builds a cache key and either
 * returns a cached result or starts or joins a shared search. runSearch asks TelegramRepository
 * for video messages, filters them by excluded chats and by Matcher, and publishes the sources
 * through the search's found flow. Searches run in the resolver's own scope, so one caller's
 * cancellation does not stop a search that others share. toStreamSource points each source at the
 * streaming proxy, and the quality and size helpers supply its labels and ranking.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/**
 * Finds a title's video files in the signed-in Telegram account and offers them as stream sources
 * played through [TelegramStreamingProxy].
 *
 * A search for the same title shares one running search; complete results are cached for
 * [RESULT_TTL_MS]. A search that runs past [SEARCH_TIMEOUT_MS] ends with what it found so far,
 * marked incomplete.
 */
@Singleton
class TelegramSourceResolver @Inject constructor(
    private val repository: TelegramRepository,
    private val proxy: TelegramStreamingProxy
) {
    /** A running search: the sources found so far and its final result. */
    class Search(
        val found: StateFlow<List<StreamSource>>,
        val result: Deferred<TelegramResolution>
    )

    /** Matches file names against the wanted title, year and episode. */
    class Matcher {
        /**
         * True when any character falls in the Hebrew Unicode block, U+0590 to U+05FF.
         */
        fun isHebrew(text: String): Boolean = text.any { it in '\u0590'..'\u05FF' }

        /**
         * Lowercases the text and replaces each run of characters that are neither letters nor
         * digits with one space. Example: "Dune: Part Two" becomes "dune part two".
         */
        fun normalize(text: String): String =
            text.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

        fun matches(fileName: String, title: String, year: Int?, season: Int?, episode: Int?): Boolean {
            // Padding with spaces makes the title match whole words only. Example: " dune part "
            // is found in " dune part two 2024 1080p " but not in " dune party ".
            val name = " ${normalize(fileName)} "
            val wanted = normalize(title)
            // A title that normalizes to nothing matches no file.
            if (wanted.isEmpty() || !name.contains(" $wanted ")) return false
            if (season != null && episode != null) {
                // Only the first tag found counts, with SxxEyy tried before NxNN, and leading
                // zeros are dropped. Example: "s01e05" and "1x05" both read as season 1, episode
                // 5. A file with no tag is rejected in an episode search.
                val tag = Regex("""\bs0*(\d{1,3})\s*e0*(\d{1,4})\b""").find(name)
                    ?: Regex("""\b0*(\d{1,3})x0*(\d{1,4})\b""").find(name)
                    ?: return false
                return tag.groupValues[1].toInt() == season && tag.groupValues[2].toInt() == episode
            }
            // This check is reached only when the season or the episode is null.
            if (year != null) {
                val years = Regex("""\b(19\d{2}|20\d{2})\b""").findAll(name).map { it.value.toInt() }.toList()
                // Years from 1900 to 2099 are read. A file passes when it names no year or names
                // one within one of the wanted year. Example: wanted 2024 accepts a file naming
                // 2023 or 2025 and rejects one naming only 2021.
                if (years.isNotEmpty() && years.none { kotlin.math.abs(it - year) <= 1 }) return false
            }
            return true
        }
    }

    val matcher = Matcher()

    private val resultCache = TelegramResultCache<StreamSource>()
    /**
     * Holds one entry per key while its search runs; the search's finally block removes it.
     */
    private val searches = ConcurrentHashMap<String, Search>()
    /**
     * SupervisorJob keeps one failed search from cancelling the others, and IO hosts the
     * blocking-style waits on Telegram.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns only the streams and drops the completeness flag.
     */
    suspend fun resolve(
        title: String,
        year: Int?,
        season: Int? = null,
        episode: Int? = null,
        imdbId: String,
        isMovie: Boolean
    ): List<StreamSource> = resolveDetailed(title, year, season, episode, imdbId, isMovie).streams

    /**
     * Runs (or joins) the search for a title. [onPartialStreams] receives each non-empty batch
     * found while the search runs.
     */
    suspend fun resolveDetailed(
        title: String,
        year: Int?,
        season: Int? = null,
        episode: Int? = null,
        imdbId: String?,
        isMovie: Boolean,
        onPartialStreams: (suspend (List<StreamSource>) -> Unit)? = null
    ): TelegramResolution = coroutineScope {
        // Example: the movie "Dune: Part Two" (2024) with no IMDb id gives "movie||dune part
        // two|2024||". Titles that differ only in punctuation or case share a key.
        val key = listOf(
            if (isMovie) "movie" else "episode",
            imdbId.orEmpty(),
            matcher.normalize(title),
            year?.toString().orEmpty(),
            season?.toString().orEmpty(),
            episode?.toString().orEmpty()
        ).joinToString("|")
        // A cache hit returns a complete result without starting a search. Only runSearch fills
        // the cache, and only with complete results.
        resultCache.get(key)?.let { return@coroutineScope TelegramResolution(it, true) }
        // computeIfAbsent makes concurrent callers for one key share a single Search. The async
        // block starts as soon as it is created.
        val search = searches.computeIfAbsent(key) {
            val found = MutableStateFlow<List<StreamSource>>(emptyList())
            val result = scope.async {
                try {
                    // On timeout, withTimeout throws inside the async block, and the finally block
                    // still removes the entry, so the next call starts afresh.
                    withTimeout(SEARCH_TIMEOUT_MS) {
                        TelegramSourceResolverResolveDetailedSearchClosure1x2x1(
                            this@TelegramSourceResolver, key, title, year, season, episode,
                            imdbId.orEmpty(), isMovie, found
                        )(this)
                    }
                } finally {
                    // Removal lets a later call for the key start a new search once this one ends.
                    // A finished complete result is found in resultCache first.
                    searches.remove(key)
                }
            }
            Search(found, result)
        }
        TelegramSourceResolverResolveDetailedClosure3(onPartialStreams, search)(this)
    }

    /** Searches Telegram, keeping [found] up to date, and caches a complete result under [key]. */
    suspend fun runSearch(
        key: String,
        title: String,
        year: Int?,
        season: Int?,
        episode: Int?,
        imdbId: String,
        isMovie: Boolean,
        found: MutableStateFlow<List<StreamSource>>
    ): TelegramResolution {
        // The excluded chats are read once per search, so changes made while it runs are not
        // applied.
        val excluded = repository.getExcludedChatIds().first()
        val langCode = Locale.getDefault().language
        // An episode searches as its title plus a zero-padded tag. Example: season 1, episode 5
        // gives "Show S01E05". Movies, and episodes missing a season or episode number, search the
        // title alone.
        val query = if (isMovie || season == null || episode == null) {
            title
        } else {
            String.format(Locale.US, "%s S%02dE%02d", title, season, episode)
        }
        val sources = HashMap<Pair<String, Long>, StreamSource>()
        // Drops messages from excluded chats, then matches the file name, or the caption when the
        // name is blank.
        val wanted: (List<TelegramVideoMessage>) -> List<TelegramVideoMessage> = { messages ->
            messages
                .filter { isAllowedSource(excluded, it) }
                .filter { matcher.matches(it.fileName.ifBlank { it.caption }, title, year, season, episode) }
        }
        val publish = TelegramSourceResolverResolveInternalOutcomeClosure4(found, this, langCode, sources)
        // Each batch is the whole list found so far, so publish sees earlier messages again. The
        // final call repeats the publish with the full list.
        val messages = repository.searchVideos(query, TelegramSearchFilter.VIDEO) { batch -> publish(wanted(batch)) }
        publish(wanted(messages))
        // Whatever publish last put into found becomes the result, cached as complete for
        // RESULT_TTL_MS.
        val streams = found.value
        resultCache.put(key, streams, complete = true, ttlMs = RESULT_TTL_MS)
        return TelegramResolution(streams, true)
    }

    fun toStreamSource(message: TelegramVideoMessage): StreamSource {
        val quality = qualityLabel(message.fileName)
        // The label shows the chat title and file name on two lines, with blank parts dropped. A
        // size that is not positive gives a null sizeBytes and empty size text.
        return StreamSource(
            source = listOf(message.chatTitle, message.fileName).filter { it.isNotBlank() }.joinToString("\n"),
            addonId = ADDON_ID,
            url = proxy.streamUrl(message.fileId),
            quality = quality,
            size = formatSize(message.fileSize),
            sizeBytes = message.fileSize.takeIf { it > 0 }
        )
    }

    /** Hebrew first (for a Hebrew user), then higher quality, then larger files. */
    fun sortSources(sources: List<StreamSource>, langCode: String): List<StreamSource> =
        sources.sortedWith(
            TelegramSourceResolverSortSourcesInlinedThenByDescendingClosure2(
                TelegramSourceResolverSortSourcesInlinedThenByDescendingClosure(
                    TelegramSourceResolverSortSourcesInlinedCompareByDescendingClosure(langCode, this),
                    this
                )
            )
        )

    /**
     * Ranks the labels from qualityLabel without regard to case. Example: "4K" gives 4 and ""
     * gives 0.
     */
    fun qualityTier(quality: String): Int = when (quality.lowercase(Locale.ROOT)) {
        "4k", "2160p" -> 4
        "1080p" -> 3
        "720p" -> 2
        "480p", "sd" -> 1
        else -> 0
    }

    /**
     * Labels are checked from the highest down, so a name containing both 2160p and 1080p gets
     * "4K". The word boundaries keep 4k from matching inside a longer word.
     */
    private fun qualityLabel(fileName: String): String {
        val name = fileName.lowercase(Locale.ROOT)
        return when {
            "2160p" in name || Regex("""\b4k\b""").containsMatchIn(name) -> "4K"
            "1080p" in name -> "1080p"
            "720p" in name -> "720p"
            "480p" in name -> "480p"
            else -> ""
        }
    }

    private fun formatSize(bytes: Long): String = when {
        bytes <= 0 -> ""
        // Uses binary units. Example: 1,610,612,736 bytes gives "1.5 GB" and 734,003,200 gives
        // "700 MB".
        bytes >= 1L shl 30 -> String.format(Locale.US, "%.1f GB", bytes / (1L shl 30).toDouble())
        else -> String.format(Locale.US, "%.0f MB", bytes / (1L shl 20).toDouble())
    }

    companion object {
        const val ADDON_ID = "telegram"
        const val SEARCH_TIMEOUT_MS = 25_000L
        /**
         * 30 minutes.
         */
        const val RESULT_TTL_MS = 30 * 60 * 1000L

        /** A message counts unless its chat is one the user left out of searches. */
        @JvmStatic
        fun isAllowedSource(excludedChatIds: Set<Long>, message: TelegramVideoMessage): Boolean =
            message.chatId !in excludedChatIds
    }
}
