/*
 * Runs one IPTV load for the settings screen as a function object that is invoked with a coroutine
 * scope. It reads the saved personal config and returns without doing anything when no source is
 * set. It then checks viewModel.iptvLoadJob and launches a job that loads a snapshot, sending
 * progress through updateLoadProgress. On success it writes counts, status and toast into
 * _uiState; on a failure other than cancellation it writes error state instead. iptvLoadJob is set
 * to the new job and is cleared on completion only while it still points at that job.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.home.ToastType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Kick off a load — or, if one already runs, cancel and await it first when [force]. */
internal class SettingsViewModelRefreshIptvClosure(
    private val viewModel: SettingsViewModel,
    private val force: Boolean,
    private val configured: Boolean,
    private val showToast: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Start (or take over) a load ONLY when a source is actually configured.
        val freshConfig = viewModel.iptvRepository.observePersonalConfig().first()
        // A playlist with a URL counts only when enabled, while the top-level M3U URL and any
        // stalker portal URL count as they are; whitespace-only URLs are blank.
        val hasFreshSource = freshConfig.m3uUrl.isNotBlank() ||
            freshConfig.stalkerPortals.any { it.portalUrl.isNotBlank() } ||
            freshConfig.playlists.any { it.m3uUrl.isNotBlank() && it.enabled }
        if (!hasFreshSource) return

        // A running load is left alone when [force] is false and is cancelled and awaited when [force] is true.
        viewModel.iptvLoadJob?.let { existing ->
            if (existing.isActive) {
                if (!force) return
                // Awaiting completion means the old job has stopped before this one writes
                // iptvLoadInProgress, so the two loads do not interleave state writes.
                existing.cancelAndJoin()
            }
        }

        val job = scope.launch {
            // Clears any error left by an earlier failed load when this job starts; progress text
            // and percent stay as they were until onProgress updates them.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                iptvLoadInProgress = true,
                iptvError = null
            )
            try {
                // A forced refresh drops the cached sources first; a failed purge is ignored.
                if (force) {
                    runCatching {
                        viewModel.iptvRepository.purgeAllIptvSourceCaches(true)
                    }
                }

                // Only force decides the policy here, and its three flags pass straight into
                // loadSnapshot.
                val refreshPolicy = settingsIptvRefreshPolicy(force)
                val refreshed = viewModel.iptvRepository.loadSnapshot(
                    forcePlaylistReload = refreshPolicy.forcePlaylistReload,
                    forceEpgReload = refreshPolicy.forceEpgReload,
                    allowNetworkEpgFetch = refreshPolicy.allowNetworkEpgFetch,
                    onProgress = { progress -> viewModel.updateLoadProgress(progress) }
                )
                // A totalChannelCount of 0 or less falls back to the list size, e.g. a total of 0
                // with 250 channels gives 250.
                val channelCount = refreshed.totalChannelCount.takeIf { it > 0 }
                    ?: refreshed.channels.size
                // A negative epgCoveredCount makes the code count coverage itself: a channel
                // counts when its nowNext entry has any now, next, later, upcoming or recent
                // programme, and a channel with no entry does not count.
                val epgCoveredChannels =
                    if (refreshed.epgCoveredCount >= 0) refreshed.epgCoveredCount
                    else refreshed.channels.count { channel ->
                        refreshed.nowNext[channel.id]?.let { nn ->
                            nn.now != null || nn.next != null || nn.later != null ||
                                nn.upcoming.isNotEmpty() || nn.recent.isNotEmpty()
                        } == true
                    }
                // Clamped because the two counts can come from different fields, e.g. 100 channels
                // with 120 covered gives 0 unmatched rather than -20.
                val unmatchedChannels = (channelCount - epgCoveredChannels).coerceAtLeast(0)
                val epgStatus = when {
                    // An empty channel list gives no EPG clause, even when a coverage count was
                    // reported.
                    refreshed.channels.isEmpty() -> null
                    epgCoveredChannels > 0 -> SettingsMessage.Res(
                        R.string.settings_iptv_epg_matched,
                        listOf(epgCoveredChannels, unmatchedChannels)
                    )
                    else -> SettingsMessage.Res(R.string.settings_iptv_epg_none)
                }
                // configured selects the "connected" strings and otherwise the "refreshed" ones,
                // each with a variant that embeds the EPG message; e.g. configured, 100 channels
                // and 80 covered gives connected_channels_epg with 100 and epg_matched(80, 20).
                val statusMessage = when {
                    configured && epgStatus != null -> SettingsMessage.Res(
                        R.string.settings_iptv_connected_channels_epg,
                        listOf(channelCount, epgStatus)
                    )
                    configured -> SettingsMessage.Res(
                        R.string.settings_iptv_connected_channels,
                        listOf(channelCount)
                    )
                    epgStatus != null -> SettingsMessage.Res(
                        R.string.settings_iptv_refreshed_channels_epg,
                        listOf(channelCount, epgStatus)
                    )
                    else -> SettingsMessage.Res(R.string.settings_iptv_refreshed_channels, listOf(channelCount))
                }
                // An EPG warning replaces the whole status text, and the status type below then
                // becomes INFO instead of SUCCESS.
                val resolvedStatus = refreshed.epgWarning?.let { SettingsMessage.Raw(it) } ?: statusMessage
                // When showToast is false, the current toast message and type are copied back
                // unchanged, so a silent refresh leaves any pending toast alone.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    iptvChannelCount = channelCount,
                    iptvLoadInProgress = false,
                    iptvError = null,
                    iptvStatusMessage = resolvedStatus,
                    iptvStatusType = if (refreshed.epgWarning != null) ToastType.INFO else ToastType.SUCCESS,
                    iptvProgressText = viewModel.context.getString(R.string.done),
                    iptvProgressPercent = 100,
                    toastMessage = if (showToast) SettingsMessage.Res(
                        if (configured) R.string.settings_iptv_configured_toast
                        else R.string.settings_iptv_refreshed_toast,
                        listOf(channelCount)
                    ) else viewModel._uiState.value.toastMessage,
                    toastType = if (showToast) ToastType.SUCCESS else viewModel._uiState.value.toastType
                )
                // Launched in this job's scope, so it runs as a child of the load job and is
                // cancelled together with it.
                launch(block = SettingsViewModelRefreshIptvClosure1x1x2x1(viewModel))
            } catch (e: Throwable) {
                // A cancelled load is not reported as a failure.
                if (e is CancellationException) return@launch
                val fallback = if (configured) {
                    R.string.settings_iptv_load_failed
                } else {
                    R.string.settings_iptv_refresh_failed
                }
                val fallbackMessage = SettingsMessage.Res(fallback)
                // The error and status fields use the text built from the exception message and
                // the fallback, while the toast below always shows the fallback resource.
                val failureMessage = e.message.orMessage(fallbackMessage)
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    iptvLoadInProgress = false,
                    iptvError = failureMessage,
                    iptvStatusMessage = failureMessage,
                    iptvStatusType = ToastType.ERROR,
                    iptvProgressText = null,
                    iptvProgressPercent = 0,
                    toastMessage = if (showToast) fallbackMessage else viewModel._uiState.value.toastMessage,
                    toastType = if (showToast) ToastType.ERROR else viewModel._uiState.value.toastType
                )
            }
        }
        // The identity check stops this job from clearing a newer job that a later forced call
        // registered.
        job.invokeOnCompletion {
            if (viewModel.iptvLoadJob === job) viewModel.iptvLoadJob = null
        }
        viewModel.iptvLoadJob = job
    }
}
