package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.flow.FlowCollector

/** Pushes local state to the cloud whenever the live AI subtitle flags change. */
internal class SettingsViewModelClosure1x2(
    private val viewModel: SettingsViewModel,
) : FlowCollector<List<Boolean>> {
    override suspend fun emit(value: List<Boolean>) {
        // Any change to either flag triggers a full sync; the emitted values themselves are not
        // inspected.
        viewModel.syncLocalStateToCloud(true)
    }
}
