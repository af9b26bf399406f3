/*
 * Fetches headlines for a copy of the provider pointed at one feed URL; a null list becomes empty.
 */
package com.zenvaria.tv.data.news

internal suspend fun NewsRepository.headlinesFromFeed(
    provider: NewsProvider,
    url: String,
    forceRefresh: Boolean,
): Result<List<NewsArticle>> = runCatching { headlines(provider.copy(url = url), forceRefresh).orEmpty() }
