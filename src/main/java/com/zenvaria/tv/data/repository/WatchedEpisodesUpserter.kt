/*
 * Merges one watched episode into a map shared by concurrent tasks and keyed by show, season and
 * episode. Only the record with the later watch time is kept for each key, and rows without a
 * buildable key are dropped.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicReference

/**
 * Stores one watched episode in [episodeMap], keeping the newest watch time per episode key.
 * Rows that are not newer than the stored one are counted in [invalidEpisodeRows].
 */
internal suspend fun upsertEpisode(
    service: TraktSyncService,
    mutex: Mutex,
    episodeMap: LinkedHashMap<String, WatchedEpisodeRecord>,
    userId: String,
    invalidEpisodeRows: AtomicReference<Int?>,
    showTmdbId: Int,
    showTraktId: Int?,
    seasonNumber: Int,
    episodeNumber: Int,
    watchedAt: String
) {
    // A null key returns early, so the row is neither stored nor counted in invalidEpisodeRows.
    val watchedEpisodesKey = service.buildEpisodeKey(
        null,
        showTraktId,
        showTmdbId,
        seasonNumber,
        episodeNumber
    ) ?: return
    // The lock covers the read, the comparison and the write, so two tasks for the same episode
    // cannot both find an empty slot. It also serializes the counter's get-then-set.
    mutex.withLock {
        val existing = episodeMap[watchedEpisodesKey]
        if (existing == null || service.isAfter(watchedAt, existing.watchedAt)) {
            episodeMap[watchedEpisodesKey] = WatchedEpisodeRecord(
                userId,
                service.activeProfileId(),
                showTmdbId,
                seasonNumber,
                episodeNumber,
                null,
                null,
                showTraktId,
                true,
                watchedAt,
                "trakt",
                watchedAt
            )
        } else {
            // A null counter is treated as 0 before the increment.
            invalidEpisodeRows.set((invalidEpisodeRows.get() ?: 0) + 1)
        }
    }
}
