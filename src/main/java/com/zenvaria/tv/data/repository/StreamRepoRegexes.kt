/*
 * Regexes that pull link targets and scripted redirect targets out of fetched HTML, and the rule
 * that picks a HubCloud file's download link from the addresses found.
 */
package com.zenvaria.tv.data.repository

/** Patterns the stream resolvers read web pages with. */
internal object StreamRepoRegexes {
    /** The address of a link (`href="..."` or `href='...'`). */
    val hubHrefRegex = Regex("""href\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)

    /** The address a HubCloud drive page sends its visitor on to (`var url = '...'`). */
    val hubVarUrlRegex = Regex("""var\s+url\s*=\s*["']([^"']+)["']""")
}

/**
 * Each link is tested with its query cut off and case ignored. For example, a link ending
 * f.MKV?t=1 counts as a video file, but one ending f.ts.html does not.
 */
private val hubCloudVideoExtensions = listOf(".mkv", ".mp4", ".avi", ".m4v", ".webm", ".ts", ".m3u8")

/**
 * The download link of a HubCloud file among [links]: the first that names a video file, else
 * the first one; null when there is none.
 */
internal fun pickHubCloudDirectLink(links: List<String>): String? =
    links.firstOrNull { link -> hubCloudVideoExtensions.any { link.substringBefore('?').endsWith(it, ignoreCase = true) } }
        ?: links.firstOrNull()
