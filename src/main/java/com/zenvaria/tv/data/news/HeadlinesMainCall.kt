package com.zenvaria.tv.data.news

/** Headlines of the provider itself, kept when they link into the section or match a classified topic. */
internal suspend fun NewsRepository.headlinesMainCall(
    provider: NewsProvider,
    forceRefresh: Boolean,
    sectionSource: NewsTopicSource,
    classifiedTopics: Set<NewsTopic>,
): Result<List<NewsArticle>> = runCatching {
    // With no classified topics, only the section link match can keep an article.
    headlines(provider, forceRefresh).orEmpty().filter { article ->
        sectionSource.matches(article.link) ||
            (classifiedTopics.isNotEmpty() && NewsTopicClassifier.topicsOf(article).any { it in classifiedTopics })
    }
}
