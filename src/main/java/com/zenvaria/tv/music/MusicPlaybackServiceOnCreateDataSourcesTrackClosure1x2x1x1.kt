package com.zenvaria.tv.music

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Finds a single track by title with the app's own matcher (MusicMatch.find) against the
 * repository's current source. The optional artist ("a") and duration ("d") ride in the uri.
 * Throws [MusicMatchMissingException] when no source is configured.
 */
internal class MusicPlaybackServiceOnCreateDataSourcesTrackClosure1x2x1x1(
    private val repository: MusicRepository,
    private val title: String,
    private val uri: Uri,
) : suspend (CoroutineScope) -> MusicTrack? {
    /**
     * The source is looked up on every call, so a change of source between calls is picked up
     * without rebuilding this object.
     */
    override suspend fun invoke(scope: CoroutineScope): MusicTrack? {
        val source = repository.currentSource() ?: throw MusicMatchMissingException(title)
        // A missing or non-numeric "d" becomes 0, and a missing "a" becomes an empty artist.
        return MusicMatch.find(
            source = source,
            title = title,
            artist = uri.getQueryParameter("a").orEmpty(),
            durationSec = uri.getQueryParameter("d")?.toIntOrNull() ?: 0,
        )
    }
}
