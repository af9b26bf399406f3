/*
 * Extracts an article from HTML carried in the feed itself, using the article's link and title;
 * may yield null.
 */
package com.zenvaria.tv.data.news

import kotlinx.coroutines.CoroutineScope

internal class NewsRepositoryFullArticleFromFeedClosure1x1(
    private val html: String,
    private val article: NewsArticle,
) : suspend (CoroutineScope) -> ExtractedArticle? {
    override suspend fun invoke(scope: CoroutineScope): ExtractedArticle? =
        NewsArticleExtractor.fromFeedContent(html, article.link, article.title)
}
