/*
 * Coroutine block that passes the already normalized sort-order string to
 * iptvRepository.saveSortOrder unchanged. No checking or conversion happens here.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelSetIptvSortOrderClosure1x1(
    private val viewModel: SettingsViewModel,
    private val normalized: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.iptvRepository.saveSortOrder(normalized)
    }
}
