package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * Prepares [nextState] on the current dispatcher, then publishes its channel lookup and groups
 * on the main dispatcher unless a newer preparation has started in the meantime.
 */
internal class TvViewModelSetUiStateClosure(
    private val nextState: TvUiState,
    private val revision: Long,
    private val viewModel: TvViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prepared = setPreparedContent(nextState)
        withContext(Dispatchers.Main) {
            // A newer preparation bumps the revision, so this result is stale and must not
            // overwrite the newer lookup and groups.
            if (revision != viewModel.preparedContentRevision) return@withContext
            // Reads the current value at publish time so fields changed elsewhere during
            // preparation are kept; only the three prepared fields are replaced.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                channelLookup = prepared.channelLookup,
                groups = prepared.groups,
                channelsByGroup = prepared.channelsByGroup
            )
        }
    }
}
