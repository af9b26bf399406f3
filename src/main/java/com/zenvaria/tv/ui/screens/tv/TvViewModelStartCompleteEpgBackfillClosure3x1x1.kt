/*
 * Suspend block that ignores its scope and only sets the view model's backfill-in-progress state
 * to false.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Drop the EPG-backfill progress flag.
 */
internal class TvViewModelStartCompleteEpgBackfillClosure3x1x1(
    private val viewModel: TvViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setEpgBackfillInProgress(false)
    }
}
