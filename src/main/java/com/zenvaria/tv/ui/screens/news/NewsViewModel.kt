package com.zenvaria.tv.ui.screens.news

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.news.NewsArticle
import com.zenvaria.tv.data.news.NewsMerge
import com.zenvaria.tv.data.news.NewsRepository
import com.zenvaria.tv.data.news.NewsTopic
import com.zenvaria.tv.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds the news screen state: the source and topic selection, the active tab and topic, the
 * merged headlines and the open article reader.
 */
@HiltViewModel
class NewsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: NewsRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NewsUiState())
    val uiState: StateFlow<NewsUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null
    private var readerJob: Job? = null

    init {
        // Reactive to selection: reloads only on a real change, or when nothing is loaded yet.
        viewModelScope.launch {
            newsSelectionFlow(context, profileManager).collect { selection ->
                val state = _uiState.value
                // A topic only survives if it's offered by the (possibly changed)
                // selection — "All news" (null) is always valid.
                val topic = state.activeTopic?.takeIf {
                    selection.topics.isEmpty() || it in selection.topics
                }
                // A tab only survives if the new selection still offers that source;
                // otherwise "All" (null). Single source → its only tab is active.
                val providerIds = state.copy(
                    selection = selection,
                    activeTopic = topic,
                ).providers.map { it.id }
                // With exactly one provider left, that provider becomes the active tab even if
                // "All" was chosen before.
                val activeId = state.activeProviderId?.takeIf { it in providerIds }
                    ?: providerIds.singleOrNull()
                _uiState.update {
                    it.copy(selection = selection, activeProviderId = activeId, activeTopic = topic)
                }
                // Changing the tab or topic alone does not reload here; selectProvider and
                // selectTopic start their own loads.
                if (state.selection.selectedIds != selection.selectedIds
                    || state.selection.providers != selection.providers
                    || state.selection.topics != selection.topics
                    || state.articles.isEmpty()
                ) {
                    load(force = false)
                }
            }
        }
    }

    /**
     * Fetch + interleave: tab selected → that source only; tab "All" → every
     * selected source, fetched in parallel and interleaved.
     */
    private fun load(force: Boolean) {
        // Cancelling first keeps a slower earlier load from overwriting the result of this one.
        loadJob?.cancel()
        val state0 = _uiState.value
        // A null topic means "All news", which asks each source for every topic in the selection.
        val topics = state0.activeTopic?.let { listOf(it) } ?: state0.selection.topics
        // An active id that no longer resolves to a provider gives an empty target list, and the
        // list is cleared instead of loaded.
        val targets = state0.activeProviderId?.let { listOfNotNull(state0.provider(it)) }
            ?: state0.providers
        if (targets.isEmpty()) {
            _uiState.update { it.copy(articles = emptyList(), isLoading = false, failedProviders = emptyList()) }
            return
        }
        _uiState.update { it.copy(isLoading = true, failedProviders = emptyList()) }
        loadJob = viewModelScope.launch {
            // Each source runs in its own runCatching, so one failing source leaves the others'
            // headlines in the merge and is only named in failedSources.
            val results = targets.map { provider ->
                async {
                    provider to runCatching { repository.headlines(provider, topics, forceRefresh = force) }
                }
            }.awaitAll()
            val merged = NewsMerge.interleave(results.map { (_, result) ->
                result.getOrNull().orEmpty()
            })
            val failed = results.filter { (_, result) -> result.isFailure }
                .map { (provider, _) -> provider.name }
            _uiState.update { it.copy(articles = merged, isLoading = false, failedProviders = failed) }
        }
    }

    fun openArticle(article: NewsArticle) {
        readerJob?.cancel()
        _uiState.update { it.copy(reader = NewsReaderState(article = article)) }
        readerJob = viewModelScope.launch {
            val content = runCatching { repository.fullArticle(article) }.getOrNull()
            // A cancelled reader job stops here, so a closed or replaced article is never filled
            // in.
            if (!isActive) return@launch
            _uiState.update { state ->
                // guard: user may have closed / switched articles mid-fetch
                if (state.reader?.article?.link != article.link) return@update state
                state.copy(reader = NewsReaderState(article, false, content))
            }
        }
    }

    fun closeArticle() {
        readerJob?.cancel()
        _uiState.update { it.copy(reader = null) }
    }

    /**
     * Refresh is the only caller that passes force = true.
     */
    fun refresh() = load(force = true)

    fun selectProvider(providerId: String?) {
        // Choosing the tab that is already active does nothing, which avoids a needless reload.
        if (_uiState.value.activeProviderId == providerId) return
        // Articles are cleared at once, so the old tab's headlines are not shown while the new
        // ones load.
        _uiState.update { it.copy(activeProviderId = providerId, articles = emptyList()) }
        load(force = false)
    }

    fun selectTopic(topic: NewsTopic?) {
        if (_uiState.value.activeTopic == topic) return
        _uiState.update { state ->
            val next = state.copy(
                activeTopic = topic,
                articles = emptyList(),
            )
            // "All" stays "All", or the only tab when the topic's strip has one source (as on a
            // selection change); unlike the selection change, a tab falls back to the first tab.
            next.copy(
                // the new topic's strip may not include the active tab → fall back to its first tab
                activeProviderId = state.activeProviderId?.let { active ->
                    active.takeIf { id -> next.providers.any { it.id == id } }
                        ?: next.providers.firstOrNull()?.id
                } ?: next.providers.singleOrNull()?.id,
            )
        }
        load(force = false)
    }
}
