/*
 * Applies each emitted set of home profile preferences to the view model. It copies them into the
 * UI state and compares the content language and IPTV favorites setting with the last seen values.
 * It then runs at most one follow-up action.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelClosure9x1(private val viewModel: HomeViewModel)
    : FlowCollector<HomeProfilePreferences> {
    override suspend fun emit(prefs: HomeProfilePreferences) {
        val previous = viewModel._uiState.value
        val newTrailerEnabled = prefs.trailerAutoPlay
        // This is true only on an off-to-on switch, so re-emitting an already enabled preference
        // does not re-hydrate the hero.
        val trailerJustEnabled = !previous.trailerAutoPlay && newTrailerEnabled
        viewModel.mediaRepository.setContentLanguage(prefs.contentLanguage)
        val currentContentLanguage = viewModel.mediaRepository.getContentLanguage()
        // The observed fields start null, so the first emission records a baseline without
        // counting as a change.
        val languageJustChanged = viewModel.observedContentLanguage != null && viewModel.observedContentLanguage != currentContentLanguage
        viewModel.observedContentLanguage = currentContentLanguage
        val iptvFavoritesChanged = viewModel.observedIptvFavoritesOnHome != null && viewModel.observedIptvFavoritesOnHome != prefs.iptvFavoritesOnHome
        viewModel.observedIptvFavoritesOnHome = prefs.iptvFavoritesOnHome
        // The delay is stored in milliseconds; for example, 5 seconds becomes 5000.
        viewModel._uiState.value = previous.copy(trailerAutoPlay = prefs.trailerAutoPlay, trailerSoundEnabled = prefs.trailerSoundEnabled, heroTrailerDelayMs = prefs.trailerDelaySeconds * 1_000L, trailerInCards = prefs.trailerInCards, netflixHomeStyle = prefs.netflixHomeStyle, showBudget = prefs.showBudget, clockFormat = prefs.clockFormat, smoothScrolling = prefs.smoothScrolling)
        // Disabling trailers cancels any pending hero trailer work and clears its key and URL.
        if (!newTrailerEnabled) {
            viewModel.heroTrailerJob?.cancel()
            viewModel.heroTrailerRequestKey = null
            viewModel._uiState.value = viewModel._uiState.value.copy(heroTrailerUrl = null)
        }
        // A language change also drops cached content before reloading
        if (languageJustChanged) {
            viewModel.invalidateContentLanguageCaches()
            viewModel.loadHomeData()
        } else if (iptvFavoritesChanged) {
            viewModel.loadHomeData()
        } else if (trailerJustEnabled) viewModel._uiState.value.heroItem?.let { viewModel.hydrateHeroDetailsIfNeeded(it) }
    }
}
