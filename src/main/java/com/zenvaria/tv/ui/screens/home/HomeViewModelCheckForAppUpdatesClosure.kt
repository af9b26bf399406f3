/*
 * Checks for a newer app release and reports the outcome through the view model's update status
 * manager and toast state. When silent is true, it only surfaces an available update.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.VersionUtils
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelCheckForAppUpdatesClosure(private val silent: Boolean, private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Silent checks skip the Checking state, so only user-started checks show progress.
        if (!silent) {
            viewModel.updateStatusManager.updateStatus(UpdateStatus.Checking)
        }
        viewModel.appUpdateRepository.getLatestUpdate().onSuccess {
            val localVersion = viewModel.appUpdateRepository.getInstalledVersionName()
            // The status becomes UpdateAvailable only when VersionUtils reports the remote tag as
            // newer. Any other result resets it.
            if (VersionUtils.isRemoteNewer(it.tag, localVersion)) {
                viewModel.updateStatusManager.updateStatus(UpdateStatus.UpdateAvailable(it))
            } else {
                if (!silent) {
                    viewModel._uiState.value = viewModel._uiState.value.copy(toastMessage = viewModel.context.getString(R.string.update_already_latest), toastType = ToastType.INFO)
                }
                viewModel.updateStatusManager.reset()
            }
        }.onFailure {
            if (!silent) {
                // A failure's own message is preferred, falling back to the generic check-failed
                // string. The status is reset either way.
                viewModel._uiState.value = viewModel._uiState.value.copy(toastMessage = it.message ?: viewModel.context.getString(R.string.update_check_failed), toastType = ToastType.ERROR)
            }
            viewModel.updateStatusManager.reset()
        }
    }
}
