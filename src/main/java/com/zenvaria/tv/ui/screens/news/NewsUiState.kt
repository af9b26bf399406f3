package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsArticle
import com.zenvaria.tv.data.news.NewsProvider
import com.zenvaria.tv.data.news.NewsProviders
import com.zenvaria.tv.data.news.NewsSourceSelection
import com.zenvaria.tv.data.news.NewsTopic

/**
 * Starts loading with no providers, so the first frame shows progress rather than an empty list.
 */
data class NewsUiState(
    val selection: NewsSourceSelection = NewsSourceSelection(emptyList()),
    val activeProviderId: String? = null,
    val activeTopic: NewsTopic? = null,
    val articles: List<NewsArticle> = emptyList(),
    val isLoading: Boolean = true,
    val failedProviders: List<String> = emptyList(),
    /** Reader state; null when no article is open. */
    val reader: NewsReaderState? = null,
) {
    /**
     * Derived from the reader, so closing the reader also clears the open article.
     */
    val openArticle: NewsArticle? get() = reader?.article

    /** Without a topic, the shown providers; otherwise those with a source for the topic, plus custom ones. */
    val providers: List<NewsProvider>
        get() {
            // With no topic picked, the shown providers are returned unfiltered, so a provider
            // lacking sources still appears in the all-topics view.
            val topic = activeTopic ?: return selection.shownProviders
            return selection.providers.filter { it.isCustom || it.sourceFor(topic) != null }
        }

    /**
     * An empty topic selection falls back to every topic, so the chip row is never empty.
     */
    val topicChips: List<NewsTopic>
        get() = selection.topics.ifEmpty { NewsTopic.entries }

    /** Resolves a provider by id across the current providers, custom providers and presets. */
    fun provider(id: String?): NewsProvider? = providers.find { it.id == id }
        ?: selection.customProviders.find { it.id == id }
        ?: NewsProviders.presets.find { it.id == id }
}
