/*
 * Describes one edit of a profile's continue-watching list as a sealed type, so a when over it
 * covers exactly Upsert and Remove; Remove identifies the title by media type and TMDB id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType

/**
 * One change of a profile's stored continue watching list ([profileId], "default" for the
 * default profile): an entry saved, or the entries of a title (or of one episode) removed.
 */
sealed class ContinueWatchingUpdate {
    abstract val profileId: String

    data class Upsert(override val profileId: String, val item: ContinueWatchingItem) : ContinueWatchingUpdate()

    data class Remove(
        override val profileId: String,
        val mediaType: MediaType,
        val tmdbId: Int,
        val season: Int?,
        val episode: Int?
    ) : ContinueWatchingUpdate()
}
