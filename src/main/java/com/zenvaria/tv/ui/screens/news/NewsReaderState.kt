package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.ExtractedArticle
import com.zenvaria.tv.data.news.NewsArticle

/**
 * Render state for one open article. [full] holds the extracted full text, if any.
 */
data class NewsReaderState(
    val article: NewsArticle,
    /** True while the full text is being fetched. */
    val isLoading: Boolean = true,
    val full: ExtractedArticle? = null,
)
