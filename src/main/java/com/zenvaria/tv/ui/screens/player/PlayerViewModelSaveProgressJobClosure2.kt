/*
 * Runs one progress tick for the player, from a snapshot of position, duration, percent and play
 * state taken by PlayerViewModel. It works in three stages that share one timestamp and read and
 * write bookkeeping fields on the view model: remote scrobbling chosen by play-state transitions,
 * throttled local watch-history and continue-watching saves with cloud pushes, and a one-time
 * mark-as-watched cleanup. Sports or live items skip all three stages. lastIsPlaying is written at
 * the very end, so each tick compares its play state against the previous tick's.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.delay

/**
 * Holds the values captured for one tick and runs as a suspend lambda, so it can be handed
 * directly to a coroutine builder.
 */
internal class PlayerViewModelSaveProgressJobClosure2(
    private val trackingDuration: Long,
    private val trackingPercent: Int,
    private val unknownDurationProgress: IptvVodTrackingProgress?,
    private val position: Long,
    private val viewModel: PlayerViewModel,
    private val closing: Boolean,
    private val isPlaying: Boolean,
    private val playbackState: Int,
) : suspend () -> Unit {

    override suspend fun invoke() {
                // === TRAKT SCROBBLING ===
                val scrobbleNow = System.currentTimeMillis()
                // Fraction on a 0..1 scale for watch history, while percentProgress below is on a
                // 0..100 scale for remote scrobbling; for example, trackingPercent 85 gives 0.85
                // here.
                val watchedFraction = (trackingPercent.toFloat() / 100f).coerceIn(0f, 1f)
                // A percent from unknownDurationProgress takes priority; otherwise position over
                // duration, so 30000 of 120000 ms gives 25.0.
                val percentProgress = unknownDurationProgress?.percent
                    ?: if (trackingDuration > 0) {
                        ((position.toDouble() / trackingDuration.toDouble()) * 100.0)
                            .toFloat()
                            .coerceIn(0f, 100f)
                    } else {
                        // With no duration and no unknown-duration progress, the raw
                        // trackingPercent is used without clamping.
                        trackingPercent.toFloat()
                    }
                // The selected stream is read once and reused for the addon id here and for the
                // stream-cache fields saved later.
                val streamForAddon = viewModel._uiState.value.selectedStream
                val addonId = streamForAddon?.addonId?.takeIf { it.isNotBlank() }
                val sportsItem = SportsAddonCapabilities.isLiveStreamOrSportsItem(
                    mediaType = viewModel.currentMediaType,
                    contentId = viewModel.currentMediaId,
                    selectedAddonId = addonId,
                    fallbackTitle = viewModel.currentTitle,
                    isLiveTv = viewModel.currentIsLiveStreamPlayback,
                    installedAddons = viewModel.currentInstalledAddons,
                    allowSportsGenreHint = viewModel.mediaRepository.isAddonNative(viewModel.currentMediaId),
                )
                // This flag also blocks the watch-history save and the mark-as-watched stage, not
                // only scrobbling.
                val sportsOrLive = sportsItem || viewModel.isYouTubeClipOnTitle(trackingDuration)
                // Scrobbling is skipped for sports or live items; the branches below depend on
                // lastIsPlaying, which this method updates at its end.
                val skipTraktScrobble = sportsOrLive
                if (!skipTraktScrobble) {
                    // Closing takes priority over every play-state transition, so a close sends a
                    // stop even if playback just started or paused.
                    if (closing) {
                        try {
                            viewModel.remoteSyncManager.scrobbleStop(
                                mediaType = viewModel.currentMediaType,
                                id = viewModel.currentMediaId,
                                progress = percentProgress,
                                season = viewModel.currentSeason,
                                episode = viewModel.currentEpisode,
                                isAnime = viewModel.isCurrentAnime()
                            )
                        } catch (e: Exception) {
                            // Cancellation is rethrown so the coroutine can still be cancelled;
                            // any other failure is swallowed so the history stage still runs.
                            if (e is CancellationException) throw e
                        }
                    } else if (isPlaying && !viewModel.lastIsPlaying) {
                        // Send start/resume when playback begins.
                        viewModel.hasScrobbledIntermediateStop = false
                        try {
                            viewModel.remoteSyncManager.scrobbleStart(
                                mediaType = viewModel.currentMediaType,
                                id = viewModel.currentMediaId,
                                progress = percentProgress,
                                season = viewModel.currentSeason,
                                episode = viewModel.currentEpisode,
                                isAnime = viewModel.isCurrentAnime()
                            )
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                        // Backdating lastScrobbleTime means the periodic check (now − last ≥
                        // interval) passes FIRST_SCROBBLE_HEARTBEAT_DELAY_MS after the start, not
                        // a full interval later.
                        viewModel.lastScrobbleTime = scrobbleNow - viewModel.SCROBBLE_UPDATE_INTERVAL_MS + viewModel.FIRST_SCROBBLE_HEARTBEAT_DELAY_MS
                    } else if (!isPlaying && viewModel.lastIsPlaying) {
                        // On pause, send an intermediate stop between 80% and 90%, otherwise a pause.
                        try {
                            // The stop is sent only once per play session, and not after the item
                            // has already been marked watched; at 85% on the first pause it stops,
                            // on later pauses it pauses.
                            if (trackingPercent >= 80 && trackingPercent < 90 && !viewModel.hasScrobbledIntermediateStop && !viewModel.hasMarkedWatched) {
                                viewModel.hasScrobbledIntermediateStop = true
                                viewModel.remoteSyncManager.scrobbleStop(
                                    mediaType = viewModel.currentMediaType,
                                    id = viewModel.currentMediaId,
                                    progress = percentProgress,
                                    season = viewModel.currentSeason,
                                    episode = viewModel.currentEpisode,
                                    isAnime = viewModel.isCurrentAnime()
                                )
                            } else {
                                viewModel.remoteSyncManager.scrobblePause(
                                    mediaType = viewModel.currentMediaType,
                                    id = viewModel.currentMediaId,
                                    progress = percentProgress,
                                    season = viewModel.currentSeason,
                                    episode = viewModel.currentEpisode,
                                    isAnime = viewModel.isCurrentAnime()
                                )
                            }
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                        // Resets the periodic timer, so the next progress update waits a full
                        // interval after a pause.
                        viewModel.lastScrobbleTime = scrobbleNow
                    } else if (isPlaying && scrobbleNow - viewModel.lastScrobbleTime >= viewModel.SCROBBLE_UPDATE_INTERVAL_MS) {
                        // Periodic progress update while watching.
                        try {
                            viewModel.remoteSyncManager.scrobbleProgress(
                                mediaType = viewModel.currentMediaType,
                                id = viewModel.currentMediaId,
                                progress = percentProgress,
                                season = viewModel.currentSeason,
                                episode = viewModel.currentEpisode,
                                isAnime = viewModel.isCurrentAnime()
                            )
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                        viewModel.lastScrobbleTime = scrobbleNow
                    }
                }

                // === WATCH HISTORY SYNC ===
                // Save watch history while watching, not only on completion.
                val isComplete = trackingPercent >= 90
                // A duration under one second still reports 1 s (for example, 500 ms gives 1); an
                // unknown duration reports 0.
                val durationSeconds = if (trackingDuration > 0L) {
                    (trackingDuration / 1000L).coerceAtLeast(1L)
                } else {
                    0L
                }
                // Negative positions are clamped to 0.
                val positionSeconds = (position / 1000L).coerceAtLeast(0L)
                // Forces a save after the interval even when the position barely moved.
                val shouldForceSparseSave = scrobbleNow - viewModel.lastWatchHistorySaveTime >= viewModel.WATCH_HISTORY_UPDATE_INTERVAL_MS
                // A negative stored position turns this test off; otherwise a seek of 20 s or more
                // triggers a save, so 100 s to 125 s saves.
                val hasMeaningfulPositionJump = viewModel.lastWatchHistorySavedPositionSeconds >= 0L &&
                    abs(positionSeconds - viewModel.lastWatchHistorySavedPositionSeconds) >= 20L
                // Any tick where playback is not playing always saves, so pauses and stops persist
                // immediately.
                val shouldPersistWatchHistory = !isPlaying ||
                    shouldForceSparseSave ||
                    hasMeaningfulPositionJump
                // Saving stops at 90%, where the mark-as-watched stage takes over.
                if (shouldPersistWatchHistory && !isComplete && !sportsOrLive) {
                    // Both markers update before the saves run, so a failed save is not retried
                    // until the next interval or jump.
                    viewModel.lastWatchHistorySaveTime = scrobbleNow
                    viewModel.lastWatchHistorySavedPositionSeconds = positionSeconds

                    // Stream cache data, only once playback has passed 30 seconds.
                    val streamCacheKey = if (positionSeconds >= 30) viewModel.buildStreamKey(streamForAddon) else null
                    val streamCacheAddonId = if (positionSeconds >= 30) streamForAddon?.addonId?.takeIf { it.isNotBlank() } else null
                    // The source name is cut to 200 characters, and a blank name becomes null.
                    val streamCacheSourceName = if (positionSeconds >= 30) streamForAddon?.source?.take(200)?.takeIf { it.isNotBlank() } else null

                    // watchedAt is the session start rather than the current time, so every save
                    // in one session carries the same value.
                    viewModel.watchHistoryRepository.saveProgress(
                        mediaType = viewModel.currentMediaType,
                        mediaId = viewModel.currentMediaId,
                        title = viewModel.currentTitle,
                        poster = viewModel.currentPoster,
                        backdrop = viewModel.currentBackdrop,
                        season = viewModel.currentSeason,
                        episode = viewModel.currentEpisode,
                        episodeTitle = viewModel.currentEpisodeTitle,
                        progressPercent = watchedFraction,
                        durationSeconds = durationSeconds,
                        positionSeconds = positionSeconds,
                        streamKey = streamCacheKey,
                        streamAddonId = streamCacheAddonId,
                        streamSourceName = streamCacheSourceName,
                        watchedAt = viewModel.playbackSessionStartTime
                    )

                    // Persist Continue Watching locally.
                    if (trackingPercent < 90) {
                        // Progress here is the integer percent, unlike the fraction passed to the
                        // history save.
                        viewModel.traktRepository.saveLocalContinueWatching(
                            mediaType = viewModel.currentMediaType,
                            mediaId = viewModel.currentMediaId,
                            title = viewModel.currentItemTitle.ifEmpty { viewModel.currentTitle },
                            poster = viewModel.currentPoster,
                            backdrop = viewModel.currentBackdrop,
                            season = viewModel.currentSeason,
                            episode = viewModel.currentEpisode,
                            displaySeason = viewModel.currentDisplaySeason,
                            displayEpisode = viewModel.currentDisplayEpisode,
                            episodeTitle = viewModel.currentEpisodeTitle,
                            progressPercent = trackingPercent,
                            positionSeconds = positionSeconds,
                            durationSeconds = durationSeconds,
                            streamKey = streamCacheKey,
                            streamAddonId = streamCacheAddonId,
                            streamSourceName = streamCacheSourceName,
                            addonNativeId = viewModel.mediaRepository.getCachedItem(viewModel.currentMediaType, viewModel.currentMediaId)?.addonNativeId,
                            addonNativeAddonId = viewModel.mediaRepository.getCachedItem(viewModel.currentMediaType, viewModel.currentMediaId)?.addonNativeAddonId,
                            addonNativeType = viewModel.mediaRepository.addonNativeType(viewModel.currentMediaId)
                        )
                    }

                    // Periodically push locally saved progress to the cloud.
                    if (scrobbleNow - viewModel.lastCloudPushTime >= viewModel.CLOUD_PUSH_INTERVAL_MS) {
                        // The timestamp is set before the push, so a failed push also waits a full
                        // interval; runCatching discards the failure.
                        viewModel.lastCloudPushTime = scrobbleNow
                        runCatching { viewModel.cloudSyncRepository.pushToCloud() }
                    }

                    // Push and refresh right away when paused, ended (state 4) or complete.
                    if (!(isPlaying && (playbackState != 4 && trackingPercent < 90))) {
                        runCatching { viewModel.cloudSyncRepository.pushToCloud() }
                        runCatching { viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile() }
                    }
                }

                // Mark watched once playback has ended (state 4) or reached 90%.
                val shouldMarkWatchedAndSync = playbackState == 4 || trackingPercent >= 90
                // hasMarkedWatched makes this stage run once; it is set before any call, so a
                // failure here is never retried.
                if (shouldMarkWatchedAndSync && !sportsOrLive && !viewModel.hasMarkedWatched) {
                    viewModel.hasMarkedWatched = true
                    // When closing, the scrobbling stage has already sent a stop for a non-sports
                    // item, so a second stop is not sent.
                    if (!closing) {
                        try {
                            viewModel.remoteSyncManager.scrobbleStop(
                                mediaType = viewModel.currentMediaType,
                                id = viewModel.currentMediaId,
                                progress = percentProgress,
                                season = viewModel.currentSeason,
                                episode = viewModel.currentEpisode,
                                isAnime = viewModel.isCurrentAnime()
                            )
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                    }
                    val season = viewModel.currentSeason
                    val episode = viewModel.currentEpisode
                    try {
                        // If this call throws, the local removal loop below is skipped; the outer
                        // catch swallows the error unless it is a cancellation.
                        viewModel.remoteSyncManager.dismissContinueWatching(
                            viewModel.currentMediaType,
                            viewModel.currentMediaId,
                            season,
                            episode
                        )
                        val mediaType = viewModel.currentMediaType
                        val mediaId = viewModel.currentMediaId
                        // Up to two attempts to remove the item from local watch history.
                        var attempt = 1
                        while (attempt < 3) {
                            val removed = try {
                                // A TV item missing season or episode matches neither branch but
                                // still counts as removed, so the loop ends at once.
                                if (mediaType == MediaType.TV && season != null && episode != null) {
                                    viewModel.watchHistoryRepository.removeFromHistory(mediaId, season, episode)
                                } else if (mediaType == MediaType.MOVIE) {
                                    viewModel.watchHistoryRepository.removeFromHistory(mediaId, null, null)
                                }
                                true
                            } catch (e: Exception) {
                                false
                            }
                            if (removed) break
                            // The delay only follows the first failure; a second failure ends the
                            // loop with the item left in history.
                            if (attempt < 2) delay(500L)
                            attempt++
                        }
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                    }
                    runCatching {
                        viewModel.traktRepository.removeFromContinueWatchingCache(
                            viewModel.currentMediaId,
                            viewModel.currentSeason,
                            viewModel.currentEpisode,
                            viewModel.currentMediaType
                        )
                    }
                    // Persist the next episode once the current one is complete.
                    if (viewModel.currentMediaType == MediaType.TV) {
                        try {
                            // Failures are ignored so the cloud push and launcher refresh below
                            // still run.
                            viewModel.persistNextEpisodeAfterCompletion()
                        } catch (e: Exception) {
                        }
                    }
                    // Pushes and refreshes again after the local removals, so the cloud and
                    // launcher reflect the finished item.
                    runCatching { viewModel.cloudSyncRepository.pushToCloud() }
                    runCatching { viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile() }
                }

                // Stored last, so the next tick's branch choice sees this tick's play state.
                viewModel.lastIsPlaying = isPlaying
    }
}
