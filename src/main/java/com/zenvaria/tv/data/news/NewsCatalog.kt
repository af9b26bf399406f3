package com.zenvaria.tv.data.news

/**
 * Every listed topic gets its own source built from the same feed URL.
 */
private fun dedicated(url: String, vararg topics: NewsTopic): Map<NewsTopic, NewsTopicSource> =
    topics.associateWith { feed(url) }

private fun feed(url: String) = NewsTopicSource(feedUrl = url)

/**
 * Builds a source from section names alone, with no feed URL.
 */
private fun sections(vararg names: String) = NewsTopicSource(sections = names.toList())

/**
 * The country is stored as the provider subtitle; classification defaults to on.
 */
private fun p(
    id: String,
    name: String,
    country: String,
    language: String,
    homepageUrl: String,
    topics: Map<NewsTopic, NewsTopicSource> = emptyMap(),
    classifiesArticles: Boolean = true,
): NewsProvider = NewsProvider(
    id = id,
    displayName = name,
    homepageUrl = homepageUrl,
    language = language,
    topicSources = topics,
    subtitle = country,
    classifiesArticles = classifiesArticles
)
