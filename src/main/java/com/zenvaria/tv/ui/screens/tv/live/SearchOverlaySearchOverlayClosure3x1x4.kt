/*
 * Scores every channel against the query q and returns up to 200 matching SearchResults, highest
 * score first. The closure runs as a suspend block and ignores its CoroutineScope. scoreChannel
 * pairs each result with a score taken from fixed tiers, and titleMatchScore supplies the
 * guide-title tier. Zero scores are dropped, and each pair is unwrapped only after sorting. Most
 * checks lowercase only the channel side, so q must already be lowercase to match them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class SearchOverlaySearchOverlayClosure3x1x4(
    private val channels: List<EnrichedChannel>,
    private val nowNext: Map<String, IptvNowNext>,
    private val q: String,
    private val guideLabels: GuideMatchLabels,
) : suspend (CoroutineScope) -> List<SearchResult> {
    /**
     * The sort is stable, so equal scores keep their order in channels, and take(200) keeps the
     * 200 highest.
     */
    override suspend fun invoke(scope: CoroutineScope): List<SearchResult> =
        channels
            .asSequence()
            .map { channel -> scoreChannel(nowNext, q, guideLabels, channel) }
            .filter(::hasPositiveScore)
            .sortedByDescending { result -> result.second }
            .map(::toSearchResult)
            .take(200)
            .toList()
}

// Ranks a channel against the query: exact number matches first, then name, guide titles, genre and country.
private fun scoreChannel(
    nowNext: Map<String, IptvNowNext>,
    q: String,
    labels: GuideMatchLabels,
    channel: EnrichedChannel,
): Pair<SearchResult, Int> {
    val name = channel.name.lowercase()
    val program = nowNext[channel.id]?.let { guide -> bestProgramMatch(guide, q) }
    val titleScore = titleMatchScore(nowNext[channel.id], q)
    val score =
        when {
            // The first true branch wins: for channel number 5 and query "5", the score is 1000
            // even if the name also contains "5".
            channel.number.toString() == q -> 1_000
            channel.source.providerChannelNumber?.lowercase() == q -> 980
            name == q -> 900
            name.startsWith(q) -> 700
            name.contains(q) -> 500
            // Title scores (320 to 640) are used only when no name check hits, so a name
            // containing q scores 500 even if a title matches exactly.
            titleScore > 0 -> titleScore
            channel.genre.name.lowercase().contains(q) -> 250
            channel.country?.lowercase() == q -> 200
            else -> 0
        }
    // matchText depends only on whether a program matched, not on which branch set the score, and
    // is null when none did.
    val matchText =
        program?.let {
            labelProgramMatch(it, nowNext[channel.id], labels)
        }
    return SearchResult(channel = channel, matchText = matchText) to score
}

// Scores the query against the titles of the current, next, later and first eight upcoming programs.
private fun titleMatchScore(
    next: IptvNowNext?,
    q: String,
): Int {
    // A channel with no guide entry scores 0 here.
    next ?: return 0
    // listOfNotNull drops missing now, next or later slots, and upcoming adds at most eight
    // titles.
    val titles =
        listOfNotNull(
            next.now?.title,
            next.next?.title,
            next.later?.title,
            *next.upcoming.take(8).map { it.title }.toTypedArray(),
        )
    // The stronger test is checked first: a title "News" with query "news" gives 640, not 420.
    return when {
        titles.any { title -> title.equals(q, ignoreCase = true) } -> 640
        titles.any { title -> title.lowercase().startsWith(q) } -> 420
        titles.any { title -> title.lowercase().contains(q) } -> 320
        else -> 0
    }
}

private fun toSearchResult(scored: Pair<SearchResult, Int>): SearchResult = scored.first

private fun hasPositiveScore(scored: Pair<SearchResult, Int>): Boolean = scored.second > 0
