/*
 * Polls Simkl until the user approves the PIN, the code expires or Simkl rejects it, then writes
 * the result into the view model's shared UI state. The loop waits at least one interval before
 * each poll. On success, one state update records the connection and refreshes the other
 * providers' flags before sync and refresh calls run.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.simkl.SimklPinExpiredException
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * expiresAt is compared with System.currentTimeMillis, so it is an epoch time in milliseconds, and
 * userCode is the PIN sent on each poll.
 */
internal class SettingsViewModelStartSimklPollingClosure(
    private val intervalSec: Int,
    private val expiresAt: Long,
    private val viewModel: SettingsViewModel,
    private val userCode: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // Intervals under three seconds are raised to three: intervalSec 1 gives 3000 ms, 5
            // gives 5000 ms.
            val pollIntervalMs = (if (intervalSec >= 3) intervalSec else 3) * 1000L
            while (System.currentTimeMillis() < expiresAt) {
                val msRemaining = maxOf(expiresAt - System.currentTimeMillis(), 0L)
                // Capping the wait at the time left means the loop wakes at expiry: with 1200 ms
                // left and a 5000 ms interval it waits 1200 ms.
                delay(minOf(pollIntervalMs, msRemaining))
                // The check is repeated after waking so that no poll is sent once the code has
                // expired.
                if (System.currentTimeMillis() >= expiresAt) break

                try {
                    // A false result means the user has not approved yet, and the loop waits
                    // again.
                    if (simklAuthManager.pollPinAuth(userCode)) {
                        syncProviderStore.onProviderConnected(SyncProvider.SIMKL)
                        val hasTrakt = traktRepository.hasTrakt()
                        val mdbConnected = mdbListRepository.isConnected()
                        val prefs = syncProviderStore.getTrackingPreferences()
                        val v2 = simklAuthManager.isV2Connected()
                        // Null write preferences count as false, and the dialog fields are cleared
                        // so the PIN prompt closes.
                        _uiState.value = _uiState.value.copy(
                            showSimklDialog = false,
                            simklDeviceCode = null,
                            simklUserCode = null,
                            simklVerificationUrl = null,
                            isSimklConnected = true,
                            toastMessage = SettingsMessage.Res(R.string.settings_simkl_connected),
                            toastType = ToastType.SUCCESS,
                            isTraktAuthenticated = hasTrakt,
                            isMdbListConnected = mdbConnected,
                            isSimklV2Connected = v2,
                            watchlistReadMode = prefs.watchlistReadMode,
                            continueWatchingReadMode = prefs.continueWatchingReadMode,
                            watchedReadMode = prefs.watchedReadMode,
                            writeToTrakt = prefs.writeToTrakt == true,
                            writeToSimkl = prefs.writeToSimkl == true,
                            writeToWeTrakr = prefs.writeToWeTrakr == true
                        )
                        refreshIntegrationUsernames(
                            profileId = profileManager.getProfileIdSync(),
                            traktConnected = hasTrakt,
                            mdbConnected = mdbConnected,
                            simklConnected = true
                        )
                        syncLocalStateToCloud(force = true, fullCleanup = true)
                        // A failed refresh does not undo the connection.
                        runCatching { launcherContinueWatchingRepository.refreshForCurrentProfile() }
                        // Returning here skips the timed-out state set after the loop.
                        return
                    }
                } catch (e: SimklPinExpiredException) {
                    AppLogger.w("SettingsViewModel", "Simkl PIN expired or invalidated: ${e.message}")
                    // A rejected PIN leaves the loop and ends in the same timed-out state as
                    // expiry.
                    break
                } catch (e: CancellationException) {
                    // This catch must come before the generic Exception catch, which would
                    // otherwise catch a cancellation and keep polling.
                    throw e
                } catch (e: Exception) {
                    // Other errors are logged only, and polling continues.
                    AppLogger.e("SettingsViewModel", "Simkl polling error: ${e.message}")
                }
            }
            // This runs only after expiry or a rejected PIN, and it closes the dialog with an
            // error toast.
            _uiState.value = _uiState.value.copy(
                showSimklDialog = false,
                simklDeviceCode = null,
                simklUserCode = null,
                simklVerificationUrl = null,
                toastMessage = SettingsMessage.Res(R.string.settings_simkl_timed_out),
                toastType = ToastType.ERROR
            )
        }
    }
}
