/*
 * Polls Trakt's device-code token endpoint until the code expires, a token is granted or a
 * terminal error stops the loop. On success it cancels any Simkl polling job, marks Trakt
 * connected in the sync provider store and rebuilds the settings UI state from the tracking
 * preferences. It then starts follow-up work, runs a full sync, refreshes caches and pushes local
 * state before returning. On failure, 400 or "pending" answers keep polling, 429 slows the
 * interval, and transient errors save a pending message and back off. Any other error ends the
 * loop, and the last message is handed to finishTraktActivationPolling.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.repository.isTransientTraktPollFailure
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.traktRetryDelayMs
import com.zenvaria.tv.ui.screens.home.ToastType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import kotlin.math.max

internal class SettingsViewModelStartTraktPollingClosure(
    private val deviceCode: TraktDeviceCode,
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // pendingMessage holds the latest transient-failure message and is cleared by any later
        // 400, pending or 429 answer; message is set only by a terminal error and wins at the end.
        var pendingMessage: SettingsMessage? = null
        var message: SettingsMessage? = null
        // expiresIn is in seconds, so 600 gives a deadline 600000 ms from now; the interval is
        // floored at one second, so 0 becomes 1000 ms and 5 becomes 5000 ms.
        val expiresAt = System.currentTimeMillis() + (deviceCode.expiresIn * 1000)
        var intervalMs = max(deviceCode.interval, 1) * 1000L

        while (System.currentTimeMillis() < expiresAt) {
            val remainingBeforeSleep = expiresAt - System.currentTimeMillis()
            // Sleeping no longer than the time left keeps the last poll from overshooting the
            // deadline, and the check after the sleep skips a poll once the deadline has passed.
            delay(intervalMs.coerceAtMost(remainingBeforeSleep))
            if (System.currentTimeMillis() >= expiresAt) break

            // Set once the token poll itself succeeded; any later failure is then terminal.
            var polled = false
            try {
                // polled turns true only after this call returns, so an exception from any later
                // step is classed as terminal by the check further down.
                viewModel.traktRepository.pollForToken(deviceCode.deviceCode)
                polled = true
                val tokenExpiry = viewModel.traktRepository.getTokenExpirationDate()
                viewModel.simklPollingJob?.cancel()
                viewModel.simklPollingJob = null
                viewModel.syncProviderStore.onProviderConnected(SyncProvider.TRAKT)
                val simklStillConnected = viewModel.simklAuthManager.isConnected()
                val mdbStillConnected = viewModel.mdbListRepository.isConnected()
                val trackingPrefs = viewModel.syncProviderStore.getTrackingPreferences()

                viewModel._uiState.update {
                    it.copy(
                        isTraktAuthenticated = true,
                        traktCode = null,
                        showTraktCodeDialog = false,
                        isTraktConnecting = false,
                        traktAuthOutcome = TraktAuthOutcome.CONNECTED,
                        traktTokenExpiresAt = tokenExpiry,
                        isSimklConnected = simklStillConnected,
                        isMdbListConnected = mdbStillConnected,
                        showSimklDialog = false,
                        simklUserCode = null,
                        simklVerificationUrl = null,
                        simklDeviceCode = null,
                        watchlistReadMode = trackingPrefs.watchlistReadMode,
                        continueWatchingReadMode = trackingPrefs.continueWatchingReadMode,
                        watchedReadMode = trackingPrefs.watchedReadMode,
                        // Reflect the role-based write toggles on activation.
                        writeToTrakt = trackingPrefs.writeToTrakt ?: false,
                        writeToWeTrakr = trackingPrefs.writeToWeTrakr ?: false,
                        writeToSimkl = trackingPrefs.writeToSimkl ?: false,
                        toastMessage = SettingsMessage.Res(R.string.settings_trakt_connected_toast),
                        toastType = ToastType.SUCCESS
                    )
                }

                // The follow-up block runs on viewModelScope as its own coroutine, so this loop
                // does not wait for it.
                viewModel.viewModelScope.launch(
                    block = SettingsViewModelStartTraktPollingClosure1x1(viewModel, deviceCode)
                )

                viewModel.refreshIntegrationUsernames(
                    viewModel.profileManager.getProfileIdSync(),
                    true,
                    mdbStillConnected,
                    simklStillConnected,
                )

                // Run the same full import as the manual sync button.
                viewModel.performFullSync(isManual = true)

                // The cache is cleared before the single pull below, so that pull stores fresh
                // data.
                viewModel.traktRepository.clearContinueWatchingCache()

                // Pull once so the continue-watching cache is filled right away; failures are ignored.
                runCatching { viewModel.traktRepository.getContinueWatching() }

                // Push local state to the cloud.
                viewModel.syncLocalStateToCloud(includeTrakt = true, force = true)

                // Refresh the launcher home feed; failures are ignored.
                runCatching { viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile() }
                // Returning here skips the closing finishTraktActivationPolling update, because
                // the success state has already been written.
                return
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the job stops polling instead of
                // being treated as an auth failure.
                if (e is kotlinx.coroutines.CancellationException) throw e
                val retryAfter = (e as? HttpException)?.response()?.headers()?.get("Retry-After")
                val errorMessage = e.message
                // A 400 is matched either by HTTP code or by the text "400" in the message, and it
                // is treated as authorization still pending.
                if (!polled && ((e is HttpException && e.code() == 400) || errorMessage?.contains("400") == true)) {
                    pendingMessage = null
                    continue
                }
                if (!polled && errorMessage?.contains("pending", ignoreCase = true) == true) {
                    pendingMessage = null
                    continue
                }
                if (!polled && e is HttpException && e.code() == 429) {
                    pendingMessage = null
                    // The interval grows by one second before traktRetryDelayMs sees it with any
                    // Retry-After header, so 5000 ms is passed in as 6000.
                    intervalMs = traktRetryDelayMs(
                        retryAfterHeader = retryAfter,
                        currentIntervalMs = intervalMs + 1000
                    )
                    continue
                }
                // Once the token poll has succeeded, every exception is terminal, even one
                // isTransientTraktPollFailure would accept.
                if (polled || !isTransientTraktPollFailure(e)) {
                    message = if (e is HttpException) {
                        when (e.code()) {
                            404 -> SettingsMessage.Res(R.string.settings_trakt_code_invalid)
                            // A 409 keeps an earlier transient message if one was saved.
                            409 -> pendingMessage ?: SettingsMessage.Res(R.string.settings_trakt_code_used)
                            410 -> SettingsMessage.Res(R.string.settings_trakt_code_expired)
                            418 -> SettingsMessage.Res(R.string.settings_trakt_denied)
                            else -> SettingsMessage.Res(
                                R.string.settings_trakt_auth_failed_code,
                                listOf(e.code())
                            )
                        }
                    } else {
                        errorMessage.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed))
                    }
                    break
                }

                // Transient HTTP errors report the service as unavailable; other errors build a
                // message from the exception text with the generic auth-failed resource as
                // fallback.
                pendingMessage = if (e is HttpException) {
                    SettingsMessage.Res(R.string.settings_trakt_unavailable)
                } else {
                    errorMessage.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed))
                }
                // Transient failures back off from at least 15 seconds, so a 5000 ms interval is
                // passed in as 15000.
                intervalMs = traktRetryDelayMs(
                    retryAfterHeader = retryAfter,
                    currentIntervalMs = max(intervalMs, 15000L)
                )
            }
        }

        // Reached when the deadline passes or on a terminal break; if neither message was set,
        // null is passed on.
        viewModel._uiState.update {
            // Polling ended by timeout or by a terminal error.
            it.finishTraktActivationPolling(message ?: pendingMessage)
        }
    }
}
