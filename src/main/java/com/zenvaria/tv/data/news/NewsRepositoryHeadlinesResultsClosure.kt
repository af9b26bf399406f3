/*
 * Gathers headline results for a provider from every feed URL plus, when a section or topic filter
 * exists, the provider's own filtered headlines, starting each as an async child of the given
 * scope and awaiting them together.
 */
package com.zenvaria.tv.data.news

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class NewsRepositoryHeadlinesResultsClosure(
    private val feedUrls: List<String>,
    private val sectionSource: NewsTopicSource,
    private val classifiedTopics: Set<NewsTopic>,
    private val repository: NewsRepository,
    private val provider: NewsProvider,
    private val forceRefresh: Boolean,
) : suspend (CoroutineScope) -> List<Result<List<NewsArticle>>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<List<NewsArticle>>> {
        // All feed fetches and the optional filtered main call run concurrently.
        val fromFeeds = feedUrls.map { url ->
            scope.async { repository.headlinesFromFeed(provider, url, forceRefresh) }
        }
        val fromMainPage = if (sectionSource.pathSections.isNotEmpty() || classifiedTopics.isNotEmpty()) {
            scope.async { repository.headlinesMainCall(provider, forceRefresh, sectionSource, classifiedTopics) }
        } else {
            null
        }
        // Feed results come first in feedUrls order, with the main-call result last; each fetch
        // catches its own failure, so one failed feed leaves the other Results intact.
        return (fromFeeds + listOfNotNull(fromMainPage)).awaitAll()
    }
}
