package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktPlaybackItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

// Reads the playback progress through the snapshot reader, keeping the outcome as a Result.
internal class TraktRepositoryGetContinueWatchingPlaybackDeferredClosure2x1(
    private val repository: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> Result<List<TraktPlaybackItem>> {
    /**
     * The outcome is kept as a Result rather than caught here, so the caller decides how a
     * playback failure affects the snapshot.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<TraktPlaybackItem>> = traktSnapshotRead {
        repository.traktCallWithAuthRetry(
            rateLimited,
            "playback progress"
        ) { repository.getAllPlaybackProgress(it) }
    }
}
