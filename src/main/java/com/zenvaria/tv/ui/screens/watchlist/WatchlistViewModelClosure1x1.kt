/*
 * Collects each changed user list, turns it into the watchlist source id for that list, and clears
 * that source's cached items and paging state so stale data is not reused.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.repository.PersonalListsRepository
import kotlinx.coroutines.flow.FlowCollector

internal class WatchlistViewModelClosure1x1(private val viewModel: WatchlistViewModel) : FlowCollector<PersonalListsRepository.UserList> {
    override suspend fun emit(value: PersonalListsRepository.UserList) {
        val provider = when (value.provider) {
            PersonalListsRepository.Provider.TRAKT -> TrackerLibraryProvider.TRAKT
            PersonalListsRepository.Provider.MDBLIST -> TrackerLibraryProvider.MDBLIST
            PersonalListsRepository.Provider.WETRAKR -> TrackerLibraryProvider.WETRAKR
        }
        // Only WETRAKR ids get the "list:" prefix; for example, id 42 becomes "list:42", while
        // TRAKT and MDBLIST ids pass through unchanged.
        val normalizedListId = when (value.provider) {
            PersonalListsRepository.Provider.WETRAKR -> "list:" + value.id
            else -> value.id
        }
        // The id is read from a TrackerList built from provider, normalized id and title, so it is
        // compared in the same form as selectedSourceId.
        val sourceId = WatchlistSourceItem.TrackerList(
            provider,
            normalizedListId,
            value.title
        ).id
        // Drop cached data of the changed list and reload it if it is the selected source.
        viewModel.sourceItemsCache.remove(sourceId)
        viewModel.sourcePageStates.remove(sourceId)
        if (viewModel._uiState.value.selectedSourceId == sourceId) {
            viewModel.loadActiveSourceItems(true)
        }
    }
}
