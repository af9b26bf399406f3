// Stand-in for the app's watch history kept in the signed-in cloud account (Supabase table
// watch_history). The account host is not built in (Constants.SUPABASE_URL is empty) and the
// table client is not rebuilt: there is no history to read, and nothing is saved or removed.
// Only the members the app calls.
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchHistoryRecord
import com.zenvaria.tv.data.model.MediaType
import javax.inject.Inject
import javax.inject.Singleton

/** Progress of movies and episodes in the cloud account, for continue watching. */
@Singleton
class WatchHistoryRepository @Inject constructor() {
    /** The entries still in progress, newest first. */
    suspend fun getContinueWatching(): List<WatchHistoryRecord> = emptyList()

    /**
     * Every argument is ignored, so progress saved here never appears in getContinueWatching.
     */
    suspend fun saveProgress(
        mediaType: MediaType,
        mediaId: Int,
        title: String,
        poster: String?,
        backdrop: String?,
        season: Int?,
        episode: Int?,
        episodeTitle: String?,
        progressPercent: Float,
        durationSeconds: Long,
        positionSeconds: Long,
        streamKey: String?,
        streamAddonId: String?,
        streamSourceName: String?,
        watchedAt: Long
    ) = Unit

    /** Drops a movie, or one episode of a show, from the history. */
    suspend fun removeFromHistory(mediaId: Int, season: Int?, episode: Int?) = Unit

    /** Forgets what was read for the previous profile. */
    fun clearProfileCaches() = Unit
}
