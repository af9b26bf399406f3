/*
 * Runs article extraction on an already parsed page, passing the article's title; the result may
 * be null.
 */
package com.zenvaria.tv.data.news

import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Document

internal class NewsRepositoryFullArticleExtractedClosure1x1(
    private val page: Document,
    private val article: NewsArticle,
) : suspend (CoroutineScope) -> ExtractedArticle? {
    override suspend fun invoke(scope: CoroutineScope): ExtractedArticle? =
        NewsArticleExtractor.extract(page, article.title)
}
