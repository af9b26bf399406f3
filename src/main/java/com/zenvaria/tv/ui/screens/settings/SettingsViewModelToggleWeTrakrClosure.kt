/*
 * Runs one WeTrakr toggle for a single profile as a suspend function of a CoroutineScope.
 * Depending on state, it cancels a pending link, disconnects an existing one, or starts a
 * device-code login and polls until it connects, expires, or the active profile changes. Connect
 * and disconnect results go to syncProviderStore, and the outcome goes to the view model's
 * _uiState. Each UI update after the first suspension re-checks the active profile, so results for
 * a profile no longer shown are dropped.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrError
import com.zenvaria.tv.ui.screens.home.ToastType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SettingsViewModelToggleWeTrakrClosure(
    private val cancel: Boolean,
    private val viewModel: SettingsViewModel,
    private val profileId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (cancel) {
                viewModel.weTrakr.cancel(profileId)
            } else if (viewModel.weTrakr.isConnected(profileId)) {
                viewModel.weTrakr.disconnect(profileId)
                viewModel.syncProviderStore.onProviderDisconnected(SyncProvider.WETRAKR, profileId)
            } else {
                // Marks connecting before the suspending start so the screen shows progress while
                // the device code is fetched.
                viewModel._uiState.value = viewModel._uiState.value.copy(weTrakrConnecting = true)
                val deviceCode = viewModel.weTrakr.start(profileId)
                // The profile switched during start; returning still runs finally, which skips the
                // UI refresh because the ids differ.
                if (viewModel.profileManager.getProfileIdSync() != profileId) {
                    return
                }
                viewModel._uiState.value = viewModel._uiState.value.copy(weTrakrDeviceCode = deviceCode)
                // expiresAt is compared with epoch milliseconds, so polling stops once the code
                // expires or another profile becomes active.
                while (
                    System.currentTimeMillis() < deviceCode.expiresAt &&
                    viewModel.profileManager.getProfileIdSync() == profileId
                ) {
                    // Interval is in seconds: an interval of 5 waits 5000 ms, and the first poll
                    // comes one full interval after start.
                    delay(deviceCode.interval * 1000L)
                    if (viewModel.weTrakr.poll(profileId)) {
                        viewModel.syncProviderStore.onProviderConnected(SyncProvider.WETRAKR, profileId)
                        break
                    }
                }
                // Also reached when the loop ended on a profile switch; the catch then suppresses
                // the toast.
                if (!viewModel.weTrakr.isConnected(profileId)) {
                    throw WeTrakrError(status = 410, reason = "expired_token")
                }
            }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of surfacing as an error
            // toast.
            throw error
        } catch (error: Exception) {
            if (viewModel.profileManager.getProfileIdSync() == profileId) {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    toastMessage = SettingsMessage.Raw(error.message ?: "WeTrakr unavailable"),
                    toastType = ToastType.ERROR,
                )
            }
        } finally {
            // Refresh the WeTrakr state for the active profile however the flow ended.
            if (viewModel.profileManager.getProfileIdSync() == profileId) {
                val preferences = viewModel.syncProviderStore.getTrackingPreferences()
                // A null writeToWeTrakr preference is shown as off.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    weTrakrConnected = viewModel.weTrakr.isConnected(profileId),
                    weTrakrConnecting = false,
                    weTrakrDeviceCode = null,
                    writeToWeTrakr = preferences.writeToWeTrakr == true,
                    watchlistReadMode = preferences.watchlistReadMode,
                    continueWatchingReadMode = preferences.continueWatchingReadMode,
                    watchedReadMode = preferences.watchedReadMode,
                )
            }
        }
    }
}
