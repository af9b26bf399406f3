/*
 * Switches playback to one chosen source and publishes the outcome into the view model's UI state.
 * It first marks the player as loading, then resolves the source through the repository pipeline.
 * For HubCloud pages the pipeline can fail, and then a resolvable alternative is searched for. A
 * missing result or a blank URL ends the run with an error state. Otherwise it merges inline
 * subtitles, resets per-source subtitle and translation state, applies the IPTV admission check,
 * publishes the URL with bumped nonces, and starts subtitle follow-up work.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.isHubCloudPageUrl
import com.zenvaria.tv.network.IptvAdmission
import com.zenvaria.tv.util.AppLogger
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Resolves the chosen source and publishes it as the prepared stream of the player state.
internal class PlayerViewModelSelectStreamClosure2(
    private val resumePositionMs: Long?,
    private val stream: StreamSource,
    private val viewModel: PlayerViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is not used; all reads and writes go through the view model's members via
     * with.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            val selectStartMs = System.currentTimeMillis()
            // A negative resume position becomes 0, while null leaves the previously saved
            // position in place when state is published later.
            val safeResumeMs = resumePositionMs?.coerceAtLeast(0L)
            playbackDiag("selectStream request=${streamDiag(stream)}")
            // Loading is published before resolution, which can suspend, so the preparing message
            // is visible for the whole wait.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                isPlaying = false,
                selectedStream = stream,
                error = null,
                showSourceDialog = false,
                streamError = null,
                phaseMessage = PlayerMessage.Res(R.string.player_phase_preparing_stream),
            )

            // A thrown exception is logged and then treated exactly like a null result, so both
            // fall through to the selection below.
            val resolvedViaPipeline = runCatching { streamRepository.resolveStreamForPlayback(stream) }
                .onFailure {
                    AppLogger.recordException(it, playbackDiagnosticContext("manual_stream_resolve_exception", stream))
                }
                .getOrNull()
            // A pipeline result always wins. A HubCloud page without one tries alternatives, which
            // may yield null. Any other source is played as-is, with original and resolved being
            // the same object.
            val reachableSelection = when {
                resolvedViaPipeline != null -> PlayerViewModel.ReachableStreamSelection(stream, resolvedViaPipeline)
                isHubCloudPageUrl(stream.url.orEmpty()) -> findFirstResolvableAlternative(stream)
                else -> PlayerViewModel.ReachableStreamSelection(stream, stream)
            }

            // Null can only come from the HubCloud alternative search.
            if (reachableSelection == null) {
                AppLogger.recordException(
                    IllegalStateException("HubCloud source could not be resolved"),
                    playbackDiagnosticContext("selected_hubcloud_unresolved", stream),
                )
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isPlaying = false,
                    error = PlayerMessage.Res(R.string.player_error_resolve_stream_failed),
                    streamError = null,
                    phaseMessage = null,
                    failoverPending = false,
                )
                return
            }

            val originalStream = reachableSelection.original
            val successStream = reachableSelection.resolved

            // Measured from the start of the run, so it includes both the pipeline call and any
            // alternative search.
            val resolveMs = System.currentTimeMillis() - selectStartMs
            val streamUrl = successStream.url
            // The resolved stream's URL is checked here, while the peer-to-peer test below
            // inspects the originally chosen stream.
            if (streamUrl.isNullOrBlank()) {
                // Sources without a URL are peer-to-peer when they carry an info hash or a magnet link
                val isP2p = !stream.infoHash.isNullOrBlank() ||
                    stream.url?.trim()?.startsWith("magnet:", ignoreCase = true) == true
                AppLogger.recordException(
                    IllegalStateException("Selected stream has no playable URL"),
                    playbackDiagnosticContext("selected_stream_url_missing", stream, mapOf("is_p2p" to isP2p.toString())),
                )
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isPlaying = false,
                    error = if (isP2p) {
                        PlayerMessage.Res(R.string.player_error_p2p_needs_torrserver)
                    } else {
                        PlayerMessage.Res(R.string.player_error_resolve_stream_failed)
                    },
                    streamError = null,
                    phaseMessage = null,
                    failoverPending = false,
                )
                return
            }

            val selectedHost = runCatching { URI(streamUrl).host }.getOrNull()
            playbackDiag("selectStream resolvedMs=$resolveMs resolved=${streamDiag(successStream)} host=${hostFromUrl(streamUrl)}")
            AppLogger.breadcrumb(
                "Playback",
                "stream_selected kind=${streamKind(successStream)} addon=${successStream.addonId.ifBlank { "unknown" }} quality=${successStream.quality.ifBlank { "unknown" }} resolve=${playbackMsBucket(resolveMs)} cached=${successStream.behaviorHints?.cached == true}",
                level = "info",
            )

            // This looks up the original, not the resolved, stream; when it is not in the list
            // (index -1), the current index keeps its old value.
            val resolvedIndex = _uiState.value.streams.indexOf(originalStream)
            if (resolvedIndex >= 0) currentStreamIndex = resolvedIndex

            val inlineSubtitles = originalStream.subtitles
            if (inlineSubtitles.isNotEmpty()) {
                val existing = _uiState.value.subtitles
                // An inline subtitle is dropped when an existing one has the same id, or the same
                // non-blank URL. For example, existing {id a, url u} rejects inline {id b, url u},
                // while inline {id c, url ""} is kept.
                val merged = inlineSubtitles.filter { sub ->
                    existing.none { it.id == sub.id || (it.url == sub.url && sub.url.isNotBlank()) }
                }
                if (merged.isNotEmpty()) {
                    _uiState.value = _uiState.value.copy(subtitles = existing + merged)
                }
            }

            // State tied to the previous source is cleared before the new URL is published, so old
            // jobs, user subtitle locks and translation do not carry over.
            cancelFindBestMatch("selectStream (source switch)")
            cancelSubtitleLocalization()
            resetPlaybackClock()
            hasManualSubtitleSelection = false
            userPickedSubtitle = false
            userLockedSubtitleKey = null
            clearDeferredBilingualPolicyRetry()
            autoMatchAttempted = false
            aiSourceSubtitle = null
            untranslatableSourceKeys.clear()
            translationManager.setEnabled(false)

            // On a Full admission the resolved stream is shown with a null URL and a busy error.
            // The run returns before preparedStream is set and before any subtitle work starts.
            if (admitIptvVodStream(successStream) is IptvAdmission.Full) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isPlaying = false,
                    selectedStream = successStream,
                    selectedStreamUrl = null,
                    error = IPTV_ACCOUNT_BUSY_MESSAGE,
                    streamError = null,
                    phaseMessage = null,
                )
                return
            }

            // Both nonces are incremented so observers see a new selection even when the URL is
            // unchanged. Embedded subtitles belonged to the previous media, so they are removed
            // and the subtitle choice is cleared.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isPlaying = false,
                selectedStream = successStream,
                selectedStreamUrl = streamUrl,
                savedPosition = safeResumeMs ?: _uiState.value.savedPosition,
                streamSelectionNonce = _uiState.value.streamSelectionNonce + 1,
                selectedSubtitle = null,
                subtitleSelectionNonce = _uiState.value.subtitleSelectionNonce + 1,
                subtitles = _uiState.value.subtitles.filterNot { it.isEmbedded },
                error = null,
                showSourceDialog = false,
                streamError = null,
                phaseMessage = null,
                completionHandled = false,
            )
            preparedStream = successStream

            prefetchSubtitleIndex(force = true)
            audioSyncOnStream()
            scheduleSubtitleSelection(currentOriginalLanguage)

            // The id is copied into a local so it can be smart-cast after the blank check.
            val imdbId = currentImdbId
            if (!imdbId.isNullOrBlank()) {
                // A prior refresh job is cancelled first, so at most one refresh launched from
                // here is tracked.
                subtitleRefreshJob?.cancel()
                // The job runs in the view model's scope, not the scope passed to invoke, and it
                // receives the resolved stream.
                subtitleRefreshJob = viewModelScope.launch(
                    block = PlayerViewModelSelectStreamClosure2x6(this, imdbId, successStream),
                )
            }
        }
    }
}
