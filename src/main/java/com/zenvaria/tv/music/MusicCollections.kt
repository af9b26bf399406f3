/*
 * Holds a user's favorite tracks and albums, playlists and pins as one immutable value, where each
 * edit returns a new copy. Playlist edits go through updatePlaylist, so an unknown playlist id
 * leaves the playlists unchanged. Tracks, albums and playlists are matched by id, and pins by type
 * plus id. Playlist pins point at playlists, so deletePlaylist and visiblePins keep the two lists
 * consistent.
 */
package com.zenvaria.tv.music

/** User-made music collections. */
data class MusicCollections(
    val favoriteTracks: List<MusicTrack> = emptyList(),
    val favoriteAlbums: List<MusicAlbum> = emptyList(),
    val playlists: List<MusicPlaylist> = emptyList(),
    val pins: List<MusicPin> = emptyList()
) {
    /** Adds tracks; one already in the playlist is skipped. */
    fun addToPlaylist(id: String, tracks: List<MusicTrack>): MusicCollections =
        updatePlaylist(id) { playlist ->
            val present = playlist.tracks.map { it.id }.toHashSet()
            // distinctBy keeps the first of each repeated incoming id. For example, adding [b, c,
            // b] to [a, b] gives [a, b, c].
            playlist.copy(tracks = playlist.tracks + tracks.distinctBy { it.id }.filterNot { it.id in present })
        }

    /**
     * A blank name becomes DEFAULT_NAME, and repeated track ids keep only their first occurrence.
     */
    fun createPlaylist(
        id: String,
        name: String,
        tracks: List<MusicTrack> = emptyList(),
        origin: String? = null
    ): MusicCollections =
        copy(playlists = playlists + MusicPlaylist(id, name.trim().ifEmpty { DEFAULT_NAME }, tracks.distinctBy { it.id }, origin))

    /**
     * Also removes the PLAYLIST pin with the same id, so pins never name a deleted playlist.
     */
    fun deletePlaylist(id: String): MusicCollections =
        copy(
            playlists = playlists.filterNot { it.id == id },
            pins = pins.filterNot { it.type == MusicPinType.PLAYLIST && it.id == id }
        )

    /**
     * Pins are not counted, so a value with only pins still reports empty.
     */
    fun isEmpty(): Boolean = favoriteTracks.isEmpty() && favoriteAlbums.isEmpty() && playlists.isEmpty()

    fun isFavorite(track: MusicTrack): Boolean = favoriteTracks.any { it.id == track.id }

    fun isFavorite(album: MusicAlbum): Boolean = favoriteAlbums.any { it.id == album.id }

    fun isPinned(type: MusicPinType, id: String): Boolean = pins.any { it.type == type && it.id == id }

    /** Out-of-range indices and a move onto itself leave the playlist unchanged. */
    fun moveInPlaylist(id: String, from: Int, to: Int): MusicCollections =
        updatePlaylist(id) { playlist ->
            val current = playlist.tracks
            if (from !in current.indices || to !in current.indices) return@updatePlaylist playlist
            if (from == to) return@updatePlaylist playlist
            // The index to refers to the list after removal. For [a, b, c] with from 0 and to 2,
            // removeAt gives [b, c] and add then gives [b, c, a].
            val reordered = current.toMutableList().apply { add(to, removeAt(from)) }
            playlist.copy(tracks = reordered)
        }

    fun playlist(id: String): MusicPlaylist? = playlists.find { it.id == id }

    fun removeFromPlaylist(id: String, index: Int): MusicCollections =
        updatePlaylist(id) { playlist ->
            if (index !in playlist.tracks.indices) playlist
            else playlist.copy(tracks = playlist.tracks.filterIndexed { i, _ -> i != index })
        }

    fun renamePlaylist(id: String, name: String): MusicCollections {
        val clean = name.trim()
        // Unlike createPlaylist, a blank name does not fall back to a default; the rename is
        // simply ignored.
        if (clean.isEmpty()) return this
        return updatePlaylist(id) { it.copy(name = clean) }
    }

    fun replaceImported(id: String, name: String, tracks: List<MusicTrack>, origin: String): MusicCollections {
        // An import is matched by origin, not id. A match keeps its own id and name and has only
        // its tracks replaced, so id and name are used only when no playlist has this origin.
        val existing = playlists.find { it.origin == origin }
        return if (existing == null) createPlaylist(id, name, tracks, origin)
        else updatePlaylist(existing.id) { it.copy(tracks = tracks.distinctBy { track -> track.id }) }
    }

    /**
     * Drops null entries and entries without an id, and fills in null names, which
     * malformed saved data can carry despite the non-null types.
     */
    fun sanitized(): MusicCollections = MusicCollections(
        favoriteTracks = favoriteTracks?.filter { it != null && it.id != null } ?: emptyList(),
        favoriteAlbums = favoriteAlbums?.filter { it != null && it.id != null } ?: emptyList(),
        playlists = playlists?.filter { it != null && it.id != null }?.map {
            // Playlist entries are copied so that a null name and null tracks get defaults too.
            it.copy(
                name = it.name ?: DEFAULT_NAME,
                tracks = it.tracks?.filter { t -> t != null && t.id != null } ?: emptyList()
            )
        } ?: emptyList(),
        pins = pins?.filter { it != null && it.id != null && it.type != null }?.map {
            it.copy(name = it.name ?: "", subtitle = it.subtitle ?: "")
        } ?: emptyList()
    )

    /** Liking a track you already have removes it. */
    fun toggleFavorite(track: MusicTrack): MusicCollections =
        if (isFavorite(track)) copy(favoriteTracks = favoriteTracks.filterNot { it.id == track.id })
        else copy(favoriteTracks = listOf(track) + favoriteTracks)

    /**
     * Unpinning matches type plus id. A new pin goes first, and take drops from the end, so
     * pinning a ninth item discards the oldest.
     */
    fun togglePin(pin: MusicPin): MusicCollections =
        if (isPinned(pin.type, pin.id)) copy(pins = pins.filterNot { it.type == pin.type && it.id == pin.id })
        else copy(pins = (listOf(pin) + pins).take(MAX_PINS))

    /**
     * Re-derives playlist pins from live data so the rail shows the playlist's
     * current cover, and the Liked Songs pin from current favorite tracks —
     * without writing that back into [pins].
     */
    fun visiblePins(): List<MusicPin> = pins.mapNotNull { pin ->
        if (pin.type != MusicPinType.PLAYLIST) return@mapNotNull pin
        // The Liked pin takes its cover from the first favorite track that has one, or else keeps
        // its stored cover.
        if (pin.id == LIKED_ID) {
            val sample = favoriteTracks.find { it.coverUrl != null }?.coverUrl
            pin.copy(coverUrl = sample ?: pin.coverUrl)
        } else {
            // A pin whose playlist no longer exists is hidden rather than shown stale.
            val playlist = playlist(pin.id) ?: return@mapNotNull null
            // The fresh cover from the playlist wins, and the stored pin cover is used only when
            // the playlist has none.
            MusicPin.of(playlist).copy(coverUrl = MusicPin.of(playlist).coverUrl ?: pin.coverUrl)
        }
    }

    /** Liking an album you already have removes it, matching track favorites. */
    fun toggleFavorite(album: MusicAlbum): MusicCollections =
        if (isFavorite(album)) copy(favoriteAlbums = favoriteAlbums.filterNot { it.id == album.id })
        else copy(favoriteAlbums = listOf(album) + favoriteAlbums)

    private fun updatePlaylist(
        playlistId: String,
        transform: (MusicPlaylist) -> MusicPlaylist
    ): MusicCollections = copy(playlists = playlists.map { if (it.id == playlistId) transform(it) else it })

    companion object {
        // Used by createPlaylist and sanitized when a name is blank or null.
        const val DEFAULT_NAME = "Playlist"
        const val LIKED_ID = "liked"
        // The cap togglePin applies to pins.
        const val MAX_PINS = 8
    }
}
