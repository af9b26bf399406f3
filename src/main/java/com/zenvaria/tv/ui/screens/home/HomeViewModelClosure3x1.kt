package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.TraktSyncPause
import kotlinx.coroutines.delay

/**
 * Waits until one hour after the Trakt sync pause started, then shows the
 * paused notice as an error toast, at most once per profile.
 */
internal class HomeViewModelClosure3x1(
    private val viewModel: HomeViewModel
) : suspend (TraktSyncPause?) -> Unit {
    /**
     * A null pause means sync is not paused, so nothing is scheduled.
     */
    override suspend fun invoke(it: TraktSyncPause?) {
        if (it == null) return
        // Pause start plus one hour, never negative; a pause that began 90 minutes ago gives 0 and
        // shows at once.
        val pauseRemainingMs = (it.since + 3_600_000L - System.currentTimeMillis()).coerceAtLeast(0L)
        delay(pauseRemainingMs)
        // The add into a shared set fails for a profile already notified, keeping the toast to
        // once per profile.
        if (HomeViewModel.traktPauseNoticeShown.add(it.profileId)) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                toastMessage = viewModel.context.getString(R.string.trakt_sync_paused_notice),
                toastType = ToastType.ERROR
            )
        }
    }
}
