package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicArtist
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicLibrary
import com.zenvaria.tv.music.MusicSearchResult
import com.zenvaria.tv.music.MusicServerConfig
import com.zenvaria.tv.music.MusicShelf
import com.zenvaria.tv.music.MusicTaste
import com.zenvaria.tv.music.MusicTrack

 /**
  * Immutable snapshot of the music screen; every change makes a new copy, so fields with a null
  * default mean "not loaded yet" and are kept apart from an empty list.
  */
 data class MusicUiState(
    val configLoaded: Boolean = false,
    val library: MusicLibrary = MusicLibrary(),

    val connecting: Boolean = false,
    val connectError: String? = null,

    // State while a streaming addon is being added, and its error.
    val addingAddon: Boolean = false,
    val addonError: String? = null,

    val tab: MusicTab = MusicTab.HOME,

    val loading: Boolean = false,
    val error: String? = null,
    val shelves: List<MusicShelf> = emptyList(),
    val allAlbums: List<MusicAlbum>? = null,   // null = not yet loaded
    val artists: List<MusicArtist>? = null,    // null = not yet loaded

    // Search: the query text and its results.
    val query: String = "",
    val searching: Boolean = false,
    val results: MusicSearchResult? = null,

    // Drilled-in album / artist pages.
    val pages: List<MusicPage> = emptyList(),

    val playerOpen: Boolean = false,

    // Local collections.
    val collections: MusicCollections = MusicCollections(),

    // Tracks whose "add to playlist" picker is open.
    val addingToPlaylist: List<MusicTrack>? = null,

    // Spotify playlist import: progress, then a result summary.
    val importProgress: Pair<Int, Int>? = null,
    val importResult: SpotifyImportResult? = null,

    // Listening taste.
    val taste: MusicTaste = MusicTaste(),

    // Synced lyrics for the current track; null until loaded.
    val lyrics: LyricsUi? = null
) {
    /**
     * The server settings live inside the library, so this getter always agrees with library and
     * has no separate state to keep in sync.
     */
    val config: MusicServerConfig? get() = library.server
    /**
     * True once the library holds any source; screens can use it to choose between the setup view
     * and the browsing tabs.
     */
    val hasSources: Boolean get() = !library.isEmpty()
}
