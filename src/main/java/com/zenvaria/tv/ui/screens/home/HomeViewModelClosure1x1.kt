package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.PersonalListsRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reloads the home rows belonging to the provider of each emitted list.
 */
internal class HomeViewModelClosure1x1(
    private val viewModel: HomeViewModel
) : FlowCollector<PersonalListsRepository.UserList> {
    /**
     * Every emitted list reloads its provider's rows, even if the same provider repeats.
     */
    override suspend fun emit(value: PersonalListsRepository.UserList) {
        viewModel.reloadRowsFor(value.provider)
    }
}
