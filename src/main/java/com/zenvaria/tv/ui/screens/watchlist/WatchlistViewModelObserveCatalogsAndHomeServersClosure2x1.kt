/*
 * Reacts to each new list of home server connections by working out which server kinds are usable
 * and which saved catalogs are browsable, then pushes both into the view model's home library
 * state and source menu. Usable connections that have no collections are then checked against the
 * shared libraryRecoveryAttempts collection. A catalog reload is launched in viewModelScope only
 * if at least one new pair was recorded.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.repository.HomeServerConnection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class WatchlistViewModelObserveCatalogsAndHomeServersClosure2x1(
    private val viewModel: WatchlistViewModel
) : FlowCollector<List<HomeServerConnection>> {
    override suspend fun emit(value: List<HomeServerConnection>) {
        val connections = value
        val availableKinds = connections
            .filter { it.isUsable }
            .map { it.serverKind }
            .distinct()
        val allCatalogs = viewModel.homeServerRepository.getSavedCatalogCandidates(connections)
        // collectionType is trimmed and lowercased before the membership check.
        val movieCatalogs = allCatalogs.filter { it.collectionType.trim().lowercase() in WatchlistViewModel.BROWSABLE_LIBRARY_TYPES }
        // The filtered candidates drive both the home library state and the source menu.
        viewModel.updateHomeLibraryState(availableKinds, movieCatalogs)
        viewModel.updateAvailableSources(catalogs = movieCatalogs)
        // Retry catalog loading once per profile for usable connections that have no collections.
        val profileId = viewModel.profileManager.getProfileId()
        val recoverable = connections
            .asSequence()
            .filter { it.isUsable && it.collections.isEmpty() }
            .map { profileId to it }
            .filter { viewModel.libraryRecoveryAttempts.add(it) }
            .toList()
        // Only the emptiness of the list matters; the launched block receives the view model, not
        // the recoverable pairs.
        if (recoverable.isNotEmpty()) {
            viewModel.viewModelScope.launch(
                block = WatchlistViewModelObserveCatalogsAndHomeServersClosure2x1x1(viewModel)
            )
        }
    }
}
