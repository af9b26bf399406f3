/*
 * Reacts to each app update status by writing the update fields into the home UI state. It opens
 * the update dialog, or posts a quiet notice instead, only when an update newly becomes available
 * and the user has not ignored that release. The shared AtomicReference holds the previous status
 * for that comparison.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.updater.UpdateStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class HomeViewModelClosure26x1(
    private val viewModel: HomeViewModel,
    private val previousStatus: AtomicReference<UpdateStatus?>
) : FlowCollector<UpdateStatus> {
    override suspend fun emit(value: UpdateStatus) {
        // The banner state covers an offered, downloading or ready-to-install update.
        val shouldShowBanner = value is UpdateStatus.UpdateAvailable ||
            value is UpdateStatus.ReadyToInstall ||
            value is UpdateStatus.Downloading
        // Dismissal check — suppress the non-intrusive banner if the user
        // already ignored this specific release.
        val shouldSuppressBanner = if (value is UpdateStatus.UpdateAvailable) {
            val ignored = viewModel.updatePreferences.getIgnoredTag().first()
            ignored == value.update.tag || viewModel.updateStatusManager.sessionIgnoredTag == value.update.tag
        } else false
        var becameAvailable = false
        var quietNotice: String? = null
        // Only a change into UpdateAvailable counts. Downloading followed by UpdateAvailable opens
        // the dialog, but UpdateAvailable followed by UpdateAvailable does not.
        if (value is UpdateStatus.UpdateAvailable &&
            previousStatus.get() !is UpdateStatus.UpdateAvailable &&
            !shouldSuppressBanner
        ) {
            // Quiet mode replaces the dialog with a one-time notice.
            if (viewModel.updatePreferences.getQuietNotifications().first()) {
                // quietUpdateNoticeShown limits quiet mode to one notice for as long as that flag
                // stays set.
                if (!quietUpdateNoticeShown) {
                    quietUpdateNoticeShown = true
                    quietNotice = viewModel.context.getString(
                        R.string.home_update_available_quiet,
                        value.update.title.ifBlank { value.update.tag }
                    )
                }
            } else {
                becameAvailable = true
            }
        }
        if (quietNotice != null) {
            viewModel._quietUpdateNotice.value = quietNotice
        }
        // This only sets the dialog flag to true and otherwise keeps its current value. The
        // reminder is hidden for an ignored release.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            appUpdateStatus = value,
            showAppUpdateDialog = if (becameAvailable) true else viewModel._uiState.value.showAppUpdateDialog,
            showUpdateReminder = shouldShowBanner && !shouldSuppressBanner
        )
        // This is stored after the state write, so the next emission compares against this status,
        // even if the release was suppressed.
        previousStatus.set(value)
    }
}
