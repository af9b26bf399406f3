/*
 * Runs the news-source settings screen. Every edit goes through saveSelection, which rewrites the
 * active profile's entry in the settings DataStore, and selection then re-emits the stored result.
 * The state flow carries only the probing and feed-error flags for the UI. A custom RSS feed is
 * built locally first, then probed through the repository, and stored only if the probe does not
 * throw.
 */
package com.zenvaria.tv.ui.screens.news

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.news.NewsRepository
import com.zenvaria.tv.data.news.NewsSourcePreferences
import com.zenvaria.tv.data.news.NewsSourceSelection
import com.zenvaria.tv.data.news.NewsTopic
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NewsSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: NewsRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {

    /** Lựa chọn nguồn tin của hồ sơ đang hoạt động */
    val selection: StateFlow<NewsSourceSelection> = newsSelectionFlow(context, profileManager)
        .stateIn(viewModelScope, SharingStarted.Eagerly, NewsSourceSelection(emptyList()))

    private val _state = MutableStateFlow(NewsSettingsState())
    val state: StateFlow<NewsSettingsState> = _state.asStateFlow()

    fun toggleProvider(providerId: String) {
        saveSelection { NewsSourcePreferences.toggle(it, providerId) }
    }

    fun toggleTopic(topic: NewsTopic?) {
        saveSelection { NewsSourcePreferences.toggleTopic(it, topic) }
    }

    /**
     * RSS tùy chọn: nguồn mới chỉ được thêm sau khi thử tải feed thật.
     */
    fun addCustomProvider(url: String) {
        val before = selection.value
        // The empty name only builds a candidate. A null result means the URL was rejected, so the
        // error flag is raised and nothing is saved.
        val next = NewsSourcePreferences.addCustom(before, "", url) ?: run {
            _state.update { it.copy(customFeedError = true) }
            return
        }
        // The candidate counts as new only if its id was absent before. Otherwise next is saved
        // directly, without probing.
        val added = next.customProviders.lastOrNull()
            ?.takeIf { novel -> before.customProviders.none { it.id == novel.id } }
            ?: run {
                saveSelection { next }
                return
            }
        _state.update { it.copy(isProbingFeed = true, customFeedError = false) }
        viewModelScope.launch {
            val probe = runCatching { repository.probeFeed(added) }
            val probeName = probe.getOrNull()
            val failed = probe.isFailure
            _state.update { it.copy(isProbingFeed = false, customFeedError = failed) }
            if (failed) return@launch

            // A probe that returns a name renames the feed, cut to 40 characters. A null name
            // keeps the candidate's name.
            val newsProvider = if (probeName != null) {
                added.copy(name = probeName.take(40))
            } else {
                added
            }
            // addCustom runs again on the selection stored at write time rather than on next, so
            // edits saved during the probe survive. A null result leaves the stored value
            // unchanged.
            saveSelection { sel -> NewsSourcePreferences.addCustom(sel, newsProvider.name, newsProvider.url) ?: sel }
        }
    }

    fun dismissCustomFeedError() {
        _state.update { it.copy(customFeedError = false) }
    }

    fun removeCustomProvider(providerId: String) {
        saveSelection { NewsSourcePreferences.removeCustom(it, providerId) }
    }

    private fun saveSelection(transform: (NewsSourceSelection) -> NewsSourceSelection) {
        viewModelScope.launch {
            val profileId = profileManager.getProfileId()
            // The profile id is read when the save runs, and transform receives the value decoded
            // inside this edit, so it works on the latest stored data rather than on a possibly
            // stale selection.value.
            context.settingsDataStore.edit { prefs ->
                val preferencesKey = NewsSourcePreferences.key(profileId)
                val current = NewsSourcePreferences.decode(prefs[preferencesKey])
                prefs[preferencesKey] = NewsSourcePreferences.encode(transform(current))
            }
        }
    }
}
