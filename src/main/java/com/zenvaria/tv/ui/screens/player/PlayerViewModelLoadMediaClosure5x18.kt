/*
 * Collects progressive stream-resolution results and turns each snapshot into UI state: a sorted,
 * de-duplicated stream list, progress, status and error messages. It then decides whether to
 * autoplay immediately or to schedule an AutoplayDeferredAction. Both paths share the atomic
 * references passed in. lastMergedStreams is written here before any deferred job is launched, so
 * that job always finds a list. autoplaySelected, together with autoplayDeferredJob, lets only one
 * path select a stream, and at most one deferred job exists per collection.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.ProgressiveStreamResult
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.ui.screens.details.isSupplementalStream
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelLoadMediaClosure5x18(
    private val model: PlayerViewModel,
    private val preferredLanguage: String,
    private val lastMergedStreams: AtomicReference<List<StreamSource>?>,
    private val streamingAddonCount: Int,
    private val pluginSearchStarted: AtomicReference<Boolean?>,
    private val hasHomeServerConnections: Boolean,
    private val hasIptvVodProviders: Boolean,
    private val sourceEmptyReported: AtomicReference<Boolean?>,
    private val isFirstEmission: AtomicReference<Boolean?>,
    private val collectionStartMs: Long,
    private val homeServerAutoplayWaitMs: Long,
    private val autoplaySelected: AtomicReference<Boolean?>,
    private val autoplayDeferredJob: AtomicReference<Job?>,
    private val scope: CoroutineScope,
    private val autoplayMaxWindowMs: Long,
    private val autoplayQualityWindowMs: Long
) : FlowCollector<ProgressiveStreamResult> {
    override suspend fun emit(value: ProgressiveStreamResult) {
        // Once a final result has been seen, the flag stays set; this method never clears it.
        if (value.isFinal) model.primaryStreamResolutionFinal = true
        // Only streams with a non-blank URL that is not a magnet link are kept; a null URL becomes
        // an empty string and is dropped.
        val playableResolvedStreams = value.streams.filter {
            val url = it.url?.trim() ?: ""
            !url.isBlank() && !url.startsWith("magnet:", ignoreCase = true)
        }
        // Each snapshot replaces the list, so supplemental streams and the current selection
        // already in state are added back. distinctBy keeps the first occurrence, so a freshly
        // resolved stream wins over a retained copy with the same identity.
        val retainedVodStreams = model._uiState.value.streams.filter { isSupplementalStream(it) }
        val selectedStream = listOfNotNull(model._uiState.value.selectedStream)
        val merged = (playableResolvedStreams + retainedVodStreams + selectedStream)
            .distinctBy { providerScopedStreamIdentity(it) }
            .let { model.sortStreamsByQualityAndSize(it, preferredLanguage) }
        lastMergedStreams.set(merged)
        val eligibleMerged = eligiblePlayerAutoplayStreams(
            streams = merged,
            minimumQuality = model.autoPlayMinimumQuality,
            limits = model.autoPlayLimits,
        )
        // A running home-server or VOD append job counts as loading, which keeps the search state
        // open even after the final primary result.
        val supplementalLoading = model.homeServerAppendJob?.isActive == true ||
            model.vodAppendJob?.isActive == true
        val sourceAvailability = playerAutoplayAvailability(
            streams = merged,
            minimumQuality = model.autoPlayMinimumQuality,
            isLoading = !value.isFinal || supplementalLoading,
            retryPending = !model.canStartAutoplay(),
            limits = model.autoPlayLimits,
        )
        // SELECTED keeps whatever error is already shown. NO_SOURCES picks its message in order:
        // first no provider of any kind configured, then home servers present, otherwise addons
        // that returned nothing.
        val sourceError = when (sourceAvailability) {
            PlayerAutoplayAvailability.SELECTED -> model._uiState.value.error
            PlayerAutoplayAvailability.NO_MATCH -> PlayerMessage.Res(R.string.stream_no_sources_match)
            PlayerAutoplayAvailability.NO_SOURCES -> if (
                    streamingAddonCount == 0 &&
                        pluginSearchStarted.get() != true &&
                        !hasHomeServerConnections &&
                        !hasIptvVodProviders
                ) {
                    PlayerMessage.Res(R.string.player_error_no_streaming_addons)
                } else if (hasHomeServerConnections) {
                    PlayerMessage.Res(R.string.player_error_no_streams_media_servers)
                } else {
                    PlayerMessage.Res(R.string.player_error_no_streams_from_addons)
                }
            else -> null
        }
        // The empty-list exception is recorded at most once per collection, and only when the
        // merged list is actually empty.
        if (sourceError != null && sourceEmptyReported.get() != true && merged.isEmpty()) {
            sourceEmptyReported.set(true)
            val cause = IllegalStateException("Playback source list empty")
            AppLogger.recordException(
                cause,
                model.playbackDiagnosticContext(
                    "source_list_empty",
                    null,
                    mapOf(
                        "streaming_addon_count" to streamingAddonCount.toString(),
                        "has_home_server_connections" to hasHomeServerConnections.toString(),
                        "completed_addons" to value.completedAddons.toString(),
                        "total_addons" to value.totalAddons.toString(),
                        "supplemental_loading" to supplementalLoading.toString(),
                    ),
                ),
            )
        }
        // If the total is zero, it is treated as one, so the division is safe. For example, 3 of 4
        // addons done gives 0.75. A non-final 4 of 4 gives 1.0, which is capped at 0.99, so the
        // bar reaches full only on the final result.
        val totalAddons = value.totalAddons.coerceAtLeast(1)
        val completedAddons = value.completedAddons.coerceIn(0, totalAddons)
        val sourceCollectionProgress = if (value.isFinal) {
            1f
        } else {
            (completedAddons.toFloat() / totalAddons.toFloat()).coerceIn(0f, 0.99f)
        }
        // The status counts found streams once any exist; before that it shows the search count.
        // It is cleared on the final result.
        val sourceCollectionStatus = when {
            value.isFinal -> null
            merged.isNotEmpty() -> PlayerMessage.Res(
                R.string.player_phase_found_sources,
                listOf(merged.size, completedAddons, totalAddons),
            )
            else -> PlayerMessage.Res(
                R.string.player_phase_searching_sources,
                listOf(completedAddons, totalAddons),
            )
        }
        // An empty filtered subtitle list leaves the existing subtitles in place.
        val filteredSubtitles = model.filterSubsByPreferredLanguage(value.subtitles)
        model._uiState.value = model._uiState.value.copy(
            streams = merged,
            // The snapshots carry no subtitles of their own: the title's subtitles found meanwhile stay.
            subtitles = filteredSubtitles.ifEmpty { model._uiState.value.subtitles },
            preparingSelectedStream = false,
            isLoadingStreams = sourceAvailability == PlayerAutoplayAvailability.SEARCHING,
            noStreamsFound = sourceAvailability == PlayerAutoplayAvailability.NO_SOURCES &&
                streamingAddonCount == 0 &&
                pluginSearchStarted.get() != true &&
                !hasHomeServerConnections &&
                !hasIptvVodProviders &&
                !supplementalLoading,
            error = sourceError,
            sourceCollectionProgress = if (value.isFinal) null else sourceCollectionProgress,
            sourceCollectionStatus = sourceCollectionStatus,
            sourceCollectionInProgress = !value.isFinal || supplementalLoading,
            playbackNotices = value.notices,
        )
        model.prewarmTopStreams(merged, preferredLanguage)
        // isFirst holds only when the very first emission is already final and non-empty; the flag
        // is cleared on every emission, so later results never qualify.
        val isFirst = isFirstEmission.get() == true && value.isFinal && merged.isNotEmpty()
        isFirstEmission.set(false)
        val elapsedMs = System.currentTimeMillis() - collectionStartMs
        val homeServerAppended = merged.any { it.addonId.startsWith("homeserver:") }
        // For example, with a 3000 ms home-server wait, 1200 ms elapsed and no homeserver stream
        // merged yet, immediate autoplay is held back; at 3000 ms or once such a stream appears,
        // the hold ends.
        val homeServerHoldActive = hasHomeServerConnections && !homeServerAppended && elapsedMs < homeServerAutoplayWaitMs
        // A cached, web-ready stream with a URL is enough to autoplay without waiting for more
        // results.
        val shouldForceCachedAutoplay = merged.any {
            it.behaviorHints?.cached == true &&
                it.behaviorHints?.notWebReady == false &&
                !it.url.isNullOrBlank()
        }
        // The gate is fed every merge and is released only once resolution is final and no
        // supplemental job is running.
        model.recentSourceGate.onStreams(merged)
        if (value.isFinal && !supplementalLoading) model.recentSourceGate.release()
        val recentHold = model.recentSourceGate.isHolding(model.recentSourceClock())
        val recentCandidate = model.recentSourceGate.recentCandidate(eligibleMerged)
        // The null check on the job keeps this to one deferred pick per collection; it is skipped
        // while the recent-source gate holds. The job receives this merge as its fallback list.
        if (
            autoplaySelected.get() != true &&
            eligibleMerged.isNotEmpty() &&
            autoplayDeferredJob.get() == null &&
            !recentHold &&
            model.canStartAutoplay()
        ) {
            autoplayDeferredJob.set(scope.launch {
                AutoplayDeferredAction(autoplayQualityWindowMs, autoplaySelected, lastMergedStreams, hasHomeServerConnections, homeServerAutoplayWaitMs, collectionStartMs, model, preferredLanguage, merged).run()
            })
        }
        val topStream = model.pickAutoplayTopStream(eligibleMerged, preferredLanguage)
        val hasRequestedPreferredSource = model.hasRequestedPreferredStream(eligibleMerged)
        // Immediate autoplay needs an eligible stream, an unselected state, permission to start
        // and no home-server hold. A recent-source candidate then overrides the recent hold.
        // Otherwise any of the listed triggers suffices, the last being that autoplayMaxWindowMs
        // has elapsed.
        if (
            autoplaySelected.get() != true &&
            eligibleMerged.isNotEmpty() &&
            model.canStartAutoplay() &&
            !homeServerHoldActive &&
            (
                recentCandidate != null ||
                    (
                        !recentHold && (
                            isFirst ||
                                value.isFinal ||
                                shouldForceCachedAutoplay ||
                                hasRequestedPreferredSource ||
                                model.isExcellentAutoplayCandidate(topStream) ||
                                elapsedMs >= autoplayMaxWindowMs
                        )
                    )
            )
        ) {
            // The flag is set before the deferred job is cancelled, so a job already past its
            // delay sees it and returns without selecting.
            autoplaySelected.set(true)
            autoplayDeferredJob.get()?.cancel()
            autoplayDeferredJob.set(null)
            val topInfo = topStream?.let { model.streamDiag(it) } ?: "none"
            playbackDiag("autoplayNow streams=${merged.size} completed=$completedAddons/$totalAddons final=${value.isFinal} cached=$shouldForceCachedAutoplay preferred=$hasRequestedPreferredSource top=$topInfo")
            // Unlike the deferred path, this hands only the eligible streams to
            // autoplaySelectBest.
            model.autoplaySelectBest(eligibleMerged, preferredLanguage)
        }
    }
}
