package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.MdbListDeviceError
import com.zenvaria.tv.data.repository.parseMdbListDeviceError
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AppLogger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import retrofit2.HttpException

// ═══════════════════════════════════════════════════════════════════════════
// MDBLIST DEVICE CODE AUTH
// Polls the MDBList device-code flow until it is authorized, denied or expired.
// ═══════════════════════════════════════════════════════════════════════════

internal class SettingsViewModelStartMdbListPollingClosure(
    private val expiresInSec: Int,
    private val intervalSec: Int,
    private val viewModel: SettingsViewModel,
    private val targetProfileId: String,
    private val deviceCode: String,
    private val clientId: String,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Derives the deadline and poll interval from the server values, then sleeps, polls and sorts
     * each poll failure until a token arrives or the loop ends. Success updates state and returns;
     * every other exit falls through to the error update at the bottom.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A negative lifetime becomes 0, so the loop body never runs and the expired toast is
        // shown at once.
        val expiresAt = System.currentTimeMillis() + (expiresInSec.coerceAtLeast(0) * 1_000L)
        // The interval is at least 5 seconds, so an interval of 3 still polls every 5000 ms.
        var pollEveryMs = intervalSec.coerceAtLeast(5) * 1_000L
        // Starts as the expired message, so running out of time with no decisive error reports
        // expiry.
        var failureMessage: SettingsMessage.Res? = SettingsMessage.Res(R.string.mdblist_code_expired)

        while (System.currentTimeMillis() < expiresAt) {
            val remaining = expiresAt - System.currentTimeMillis()
            // The wait never runs past the deadline: with 2000 ms left and a 5000 ms interval it
            // waits 2000 ms, then the check below breaks out.
            delay(minOf(pollEveryMs, remaining.coerceAtLeast(0L)))
            // If the user switched profiles during the wait, polling stops silently with no toast
            // and no state change.
            if (viewModel.profileManager.getProfileIdSync() != targetProfileId) return
            if (System.currentTimeMillis() >= expiresAt) break

            try {
                val tokens = viewModel.mdbListRepository.pollDeviceToken(deviceCode, clientId)
                // The profile is checked again after the network call, so tokens are never saved
                // under a profile that is no longer active.
                if (viewModel.profileManager.getProfileIdSync() != targetProfileId) return
                viewModel.mdbListRepository.saveTokens(tokens, targetProfileId)

                // These three values are read only after saving, so the refreshed state reflects
                // the new connection.
                val hasTrakt = viewModel.traktRepository.hasTrakt()
                val hasSimkl = viewModel.simklAuthManager.isConnected()
                val trackingPreferences = viewModel.syncProviderStore.getTrackingPreferences()
                // The profile is checked a third time, because the reads above may suspend while
                // the profile changes.
                if (viewModel.profileManager.getProfileIdSync() != targetProfileId) return
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isTraktAuthenticated = hasTrakt,
                    isMdbListConnected = true,
                    mdbListLoading = false,
                    mdbListPendingCode = null,
                    mdbListVerificationUri = null,
                    mdbListUsername = null,
                    writeToWeTrakr = trackingPreferences.writeToWeTrakr == true,
                    isSimklConnected = hasSimkl,
                    watchlistReadMode = trackingPreferences.watchlistReadMode,
                    continueWatchingReadMode = trackingPreferences.continueWatchingReadMode,
                    watchedReadMode = trackingPreferences.watchedReadMode,
                    writeToTrakt = trackingPreferences.writeToTrakt == true,
                    writeToSimkl = trackingPreferences.writeToSimkl == true,
                    toastMessage = SettingsMessage.Res(R.string.mdblist_connected),
                    toastType = ToastType.SUCCESS
                )
                // Runs after the state update so usernames and cloud sync see MDBList as
                // connected.
                viewModel.refreshIntegrationUsernames(targetProfileId, hasTrakt, mdbConnected = true, hasSimkl)
                viewModel.syncLocalStateToCloud(force = true, secondPassIfWatchProgressChanged = true)
                try {
                    viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile()
                } catch (_: Throwable) {
                    // Best-effort refresh; failures are ignored.
                }
                // Returning here skips the failure update at the end.
                return
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled coroutine stops the loop instead of
                // being reported as an auth error.
                if (e is CancellationException) throw e
                when (parseMdbListDeviceError(e)) {
                    MdbListDeviceError.AUTHORIZATION_PENDING -> Unit
                    // Each slow-down reply adds 5 seconds to the interval, so 5000 ms becomes
                    // 10000 ms after one.
                    MdbListDeviceError.SLOW_DOWN -> pollEveryMs += 5_000L
                    MdbListDeviceError.ACCESS_DENIED -> {
                        failureMessage = SettingsMessage.Res(R.string.mdblist_code_denied)
                        break
                    }
                    MdbListDeviceError.EXPIRED_TOKEN -> {
                        failureMessage = SettingsMessage.Res(R.string.mdblist_code_expired)
                        break
                    }
                    // Unrecognised failures are logged with the HTTP status, or -1 when the
                    // exception is not an HttpException. They end polling with the exception
                    // message, or an empty string, as the toast argument.
                    MdbListDeviceError.OTHER -> {
                        val httpError = e as? HttpException
                        val code = httpError?.code() ?: -1
                        AppLogger.e("SettingsViewModel", "MDBList polling error ($code): ${e.message}")
                        failureMessage = SettingsMessage.Res(R.string.mdblist_auth_error, listOf(e.message ?: ""))
                        break
                    }
                }
            }
        }

        // Clears the pending code and verification URI so the code screen closes on every failure
        // path.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            mdbListLoading = false,
            mdbListPendingCode = null,
            mdbListVerificationUri = null,
            toastMessage = failureMessage ?: SettingsMessage.Res(R.string.mdblist_code_expired),
            toastType = ToastType.ERROR
        )
    }
}
