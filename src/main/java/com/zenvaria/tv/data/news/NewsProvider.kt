package com.zenvaria.tv.data.news

/**
 * A news source; [isCustom] marks user-added entries.
 */
data class NewsProvider(
    val id: String,
    val name: String,
    val url: String,
    val language: String,
    val isCustom: Boolean = false,
    /** Per-topic feed mapping for this source. See [NewsTopicSource] / [sourceFor]. */
    val topics: Map<NewsTopic, NewsTopicSource> = emptyMap(),
    /** Edition country (e.g. "GB", "HK", "INT"). */
    val country: String = "INT",
    /** False for non-categorised feeds. */
    val classifies: Boolean = true,
) {
    /** True when the language's primary subtag is a right-to-left language. */
    val isRtl: Boolean
        get() = language.substringBefore('-') in RTL_LANGUAGES

    /**
     * The source for [topic]: its declared mapping, or, if undeclared, a default
     * primary source. `null` for non-classifying and for custom sources.
     */
    fun sourceFor(topic: NewsTopic): NewsTopicSource? =
        topics[topic] ?: if (classifies && !isCustom) NewsTopicSource(classify = true) else null

    /**
     * Primary subtag only, so "ar-EG" and "he-IL" are right-to-left; "iw" is the legacy code for
     * Hebrew.
     */
    private companion object {
        val RTL_LANGUAGES = setOf("he", "iw", "ar", "fa", "ur")
    }
}
