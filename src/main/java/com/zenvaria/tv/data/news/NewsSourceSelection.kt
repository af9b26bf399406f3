package com.zenvaria.tv.data.news

data class NewsSourceSelection(
    val selectedIds: List<String>,
    val customProviders: List<NewsProvider> = emptyList(),
    val topics: List<NewsTopic> = emptyList(),
) {
    /** Whether a provider has a section for at least one selected topic; always true without topics or for custom feeds. */
    fun covers(provider: NewsProvider): Boolean =
        topics.isEmpty() || provider.isCustom || topics.any { topic -> provider.sourceFor(topic) != null }

    val providers: List<NewsProvider>
        get() = (NewsProviders.presets + customProviders).let { all ->
            val byId = all.associateBy { it.id }
            // Order follows selectedIds, and ids with no matching preset or custom provider are
            // skipped.
            selectedIds.mapNotNull { id -> byId[id] }
        }

    /** Selected sources that will actually appear under [topics]. */
    val shownProviders: List<NewsProvider>
        get() = providers.filter(::covers)

    /** Selected sources hidden by [topics]. */
    val uncoveredProviders: List<NewsProvider>
        get() = providers.filterNot(::covers)
}
