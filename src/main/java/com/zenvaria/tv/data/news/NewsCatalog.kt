/*
 * Shorthand builders for provider definitions, mapping topics to a feed URL or to named path
 * sections.
 */
package com.zenvaria.tv.data.news

/**
 * Every listed topic points at the same feed URL; a repeated topic yields a single map entry.
 */
internal fun dedicated(url: String, vararg topics: NewsTopic): Map<NewsTopic, NewsTopicSource> =
    topics.associateWith { feed(url) }

internal fun feed(url: String) = NewsTopicSource(feedUrl = url)

internal fun sections(vararg names: String) = NewsTopicSource(pathSections = names.toList())

/**
 * homepageUrl becomes url, and classifiesArticles becomes classifies.
 */
internal fun p(
    id: String,
    name: String,
    country: String,
    language: String,
    homepageUrl: String,
    topics: Map<NewsTopic, NewsTopicSource> = emptyMap(),
    classifiesArticles: Boolean = true,
): NewsProvider = NewsProvider(
    id = id,
    name = name,
    url = homepageUrl,
    language = language,
    topics = topics,
    country = country,
    classifies = classifiesArticles
)
