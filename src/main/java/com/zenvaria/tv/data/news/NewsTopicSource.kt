package com.zenvaria.tv.data.news

import java.net.URI

/**
 * How a page exposes a topic: through a dedicated feed, through sections in its article links,
 * or by classifying the items of a general feed.
 */
data class NewsTopicSource(
    /** Dedicated feed URL for the topic, if there is one. */
    val feedUrl: String? = null,
    /** Path segments that mark an article link as belonging to the topic. */
    val pathSections: List<String> = emptyList(),
    /** Whether items are assigned topics by classification. */
    val classify: Boolean = false,
) {
    /**
     * A link that cannot be parsed never matches.
     */
    fun matches(link: String): Boolean {
        val path = runCatching { URI(link).path }.getOrNull() ?: return false
        // The slashes on both sides mean a section only matches a whole segment, and never the
        // last one, so "/sport" or "/sports/" does not match "sport/".
        return pathSections.any { path.contains("/$it/") }
    }
}
