package com.zenvaria.tv.data.news

/**
 * The link serves as the primary identity when merging; a repeated title also removes an item.
 */
data class NewsArticle(
    val link: String,
    val title: String,
    val summary: String = "",
    val imageUrl: String? = null,
    val publishedAt: Long? = null,
    val providerId: String,
    val categories: List<String> = emptyList(),
    /** Full content when the feed carries it inline, else null. */
    val contentHtml: String? = null,
    val author: String? = null
)
