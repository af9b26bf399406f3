/*
 * Scores how closely a subtitle's release name matches a stream's by comparing lowercase word
 * tokens, with the release group and the source and resolution tags weighing more.
 * weightedSubtitleScore tokenises both names through releaseTokens and returns the weighted share
 * of subtitle tokens that also occur in the stream.
 */
package com.zenvaria.tv.util

/** Tags that say how a release was made; a subtitle cut for the same kind of release fits it best. */
private val SUBTITLE_RELEASE_SOURCE_TAGS = setOf(
    "bluray", "bdrip", "brrip", "remux", "web", "webdl", "webrip", "hdtv", "dvdrip", "hdrip", "amzn", "nf", "dsnp", "hmax", "atvp",
)
private val SUBTITLE_RELEASE_RESOLUTION_TAGS = setOf("480p", "576p", "720p", "1080p", "2160p", "4k")
private val SUBTITLE_RELEASE_SPLIT = Regex("[^\\p{L}\\p{N}]+")

/**
 * How well a subtitle named [subtitleId] (usually the release it was cut for) fits the stream
 * named [streamSource], 0 to 1: the share of the subtitle's name tokens the stream's name also has,
 * where the release group (the last token) counts three times and source and resolution tags twice.
 */
fun weightedSubtitleScore(streamSource: String, subtitleId: String): Double {
    val stream = releaseTokens(streamSource)
    val subtitle = releaseTokens(subtitleId)
    if (stream.isEmpty() || subtitle.isEmpty()) return 0.0
    val group = subtitle.last()
    var total = 0.0
    var matched = 0.0
    // Each repeated token counts once. Example: subtitle "Show.1080p.WEB.GRP" against stream "show
    // web 720p grp" gives total 1+2+2+3 = 8 and matched 1+2+3 = 6, so the score is 0.75.
    for (token in subtitle.toSet()) {
        val weight = when {
            token == group -> 3.0
            token in SUBTITLE_RELEASE_SOURCE_TAGS || token in SUBTITLE_RELEASE_RESOLUTION_TAGS -> 2.0
            else -> 1.0
        }
        total += weight
        if (token in stream) matched += weight
    }
    return matched / total
}

private fun releaseTokens(name: String): List<String> =
    name.lowercase().replace("web-dl", "webdl").split(SUBTITLE_RELEASE_SPLIT).filter { it.isNotEmpty() }
