/*
 * Holds the music screen's state in one MutableStateFlow and turns user actions into state
 * updates, player calls or repository writes. The init block collects the repository's library,
 * collections and taste flows, plus the open-player requests, for as long as viewModelScope lives.
 * Most actions first resolve a MusicSource from the library held in state and quietly do nothing
 * when there is none. Slow work runs in viewModelScope and writes its result back through update.
 * Opened albums, artists and playlists form a stack in pages: opening pushes a page and back pops
 * one. Collection changes go through edit, which passes a transform to the repository.
 */
package com.zenvaria.tv.ui.screens.music

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.music.MusicAddon
import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicArtist
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicLucky
import com.zenvaria.tv.music.MusicNameLookup
import com.zenvaria.tv.music.MusicNowPlaying
import com.zenvaria.tv.music.MusicPin
import com.zenvaria.tv.music.MusicPinType
import com.zenvaria.tv.music.MusicPlayer
import com.zenvaria.tv.music.MusicRepository
import com.zenvaria.tv.music.MusicSearchRanking
import com.zenvaria.tv.music.MusicServerType
import com.zenvaria.tv.music.MusicSource
import com.zenvaria.tv.music.MusicTrack
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject

/**
 * State and actions for the music screen.
 */
@HiltViewModel
class MusicViewModel @Inject constructor(
    internal val repository: MusicRepository,
    internal val player: MusicPlayer
) : ViewModel(), MusicActions {

    /**
     * Every write goes through update, which replaces the whole MusicUiState with a copy, so
     * readers of state always see a complete snapshot.
     */
    internal val _state = MutableStateFlow(MusicUiState())
    val state = _state.asStateFlow()
    /**
     * Playback state is passed through from the player as is; it is not copied into MusicUiState.
     */
    val playback = player.state

    /**
     * Holds the pending search so the next setQuery can cancel it, along with its settle delay and
     * recordSearch.
     */
    private var searchJob: Job? = null

    init {
        // Keep the state in sync with the repository and with open-player requests.
        viewModelScope.launch { repository.library.collect(MusicViewModelClosure1x1(this@MusicViewModel)) }
        viewModelScope.launch { repository.collections.collect(MusicViewModelClosure2x1(this@MusicViewModel)) }
        viewModelScope.launch {
            MusicNowPlaying.openPlayerRequest.collect(MusicViewModelClosure3x1(this@MusicViewModel))
        }
        viewModelScope.launch { repository.taste.collect(MusicViewModelClosure4x1(this@MusicViewModel)) }
    }

    // ── Home ───────────────────────────────────────────────────────────

    /** Search runs 300 ms after the last change of the query; a search that
     *  found something is recorded only once the query has stayed put for
     *  [SEARCH_SETTLED_MS]. */
    override fun setQuery(query: String) {
        // The query is stored before the source check, so the text field follows typing even when
        // no source is available.
        _state.update { it.copy(query = query) }
        // Cancelling before any early return means a blank query or a missing source also stops a
        // search already pending.
        searchJob?.cancel()
        val source = source() ?: return
        if (query.isBlank()) {
            _state.update { it.copy(searching = false, results = null) }
            return
        }
        // Debounce example: typing "ab" and then "abc" within 300 ms cancels the first job during
        // its delay, so only "abc" is looked up.
        searchJob = viewModelScope.launch {
            delay(300)
            _state.update { it.copy(searching = true) }
            // The lookup gets the trimmed name.
            val merged = MusicNameLookup.search(
                source, query.trim(), MusicViewModelSetQueryResultClosure3x1(repository)
            )
            // Tracks are ranked against the query as typed.
            val found = merged.copy(
                tracks = MusicSearchRanking.rankTracks(query, merged.tracks, merged.aliases)
            )
            // Results and the searching flag change in one update, so the UI never shows a
            // finished search as still running.
            _state.update { it.copy(results = found, searching = false) }
            // An empty result is never recorded. A found one is recorded only if no keystroke
            // comes within 300 ms plus the lookup time plus 2500 ms, because any new keystroke
            // cancels this job.
            if (!found.isEmpty) {
                // Store only the search that settles.
                delay(SEARCH_SETTLED_MS)
                // The query as typed, not the trimmed form; failures are ignored.
                runCatching { repository.recordSearch(query) }
            }
        }
    }

    fun clearAddonError() {
        _state.update { it.copy(addonError = null) }
    }

    override fun refresh() {
        loadHome()
    }

    // ── Navigation ─────────────────────────────────────────────────────

    override fun selectTab(tab: MusicTab) {
        _state.update { it.copy(tab = tab) }
        val source = source() ?: return
        when (tab) {
            // Albums load lazily on the first visit to the tab; once allAlbums is set, coming back
            // to the tab does not reload it.
            MusicTab.ALBUMS  -> if (_state.value.allAlbums == null) {
                viewModelScope.launch(block = MusicViewModelSelectTabClosure2(source, this))
            }
            MusicTab.ARTISTS -> if (_state.value.artists == null) {
                viewModelScope.launch(block = MusicViewModelSelectTabClosure3(source, this))
            }
            // These tabs trigger no load here.
            MusicTab.HOME, MusicTab.MINE -> Unit
        }
    }

    override fun openAlbum(album: MusicAlbum) {
        val source = source() ?: return
        // The page is pushed at once, before its tracks arrive, so the UI can show it while the
        // lookup runs.
        _state.update { it.copy(pages = it.pages + MusicPage.Album(album)) }
        viewModelScope.launch {
            val tracks = runCatching { source.albumTracks(album.id) }
            _state.update { s ->
                s.copy(pages = s.pages.map {
                    // The result is matched by album id, so every stacked page for that album gets
                    // it. If the page was popped before the load ended, nothing matches and the
                    // result is dropped.
                    if (it is MusicPage.Album && it.album.id == album.id) {
                        // On failure the error is e.message, which can be null.
                        tracks.fold(
                            onSuccess = { t -> it.copy(tracks = t, loading = false) },
                            onFailure = { e ->
                                it.copy(loading = false, error = e.message)
                            }
                        )
                    } else it
                })
            }
        }
    }

    override fun playAlbum(album: MusicAlbum) {
        val source = source() ?: return
        viewModelScope.launch(block = MusicViewModelPlayAlbumClosure(source, album, this))
    }

    override fun openArtist(id: String?, name: String?) {
        // A null or blank id opens nothing; a null name becomes an empty string.
        if (id.isNullOrBlank()) return
        openArtist(MusicArtist(id, name.orEmpty(), null))
    }

    override fun openArtist(artist: MusicArtist) {
        val source = source() ?: return
        _state.update { it.copy(pages = it.pages + MusicPage.Artist(artist)) }
        viewModelScope.launch {
            val albums = runCatching { source.artistAlbums(artist.id) }
            _state.update { s ->
                s.copy(pages = s.pages.map {
                    if (it is MusicPage.Artist && it.artist.id == artist.id) {
                        albums.fold(
                            onSuccess = { a -> it.copy(albums = a, loading = false) },
                            onFailure = { e ->
                                it.copy(loading = false, error = e.message)
                            }
                        )
                    } else it
                })
            }
        }
    }

    /**
     * Closes one layer per call, in this order: playlist picker, player, top page, then query. It
     * returns false only when nothing was closed.
     */
    override fun back(): Boolean {
        val s = _state.value
        return when {
            s.addingToPlaylist != null -> { _state.update { it.copy(addingToPlaylist = null) }; true }
            s.playerOpen -> { _state.update { it.copy(playerOpen = false) }; true }
            s.pages.isNotEmpty() -> { _state.update { it.copy(pages = it.pages.dropLast(1)) }; true }
            // Clearing through setQuery also cancels a pending search and drops its results.
            s.query.isNotEmpty() -> { setQuery(""); true }
            else -> false
        }
    }

    override fun setPlayerOpen(open: Boolean) {
        _state.update { it.copy(playerOpen = open) }
    }

    // ── Playback ───────────────────────────────────────────────────────

    override fun play(tracks: List<MusicTrack>, index: Int) {
        player.playQueue(tracks, index)
    }

    override fun shuffle(tracks: List<MusicTrack>) {
        player.playQueue(tracks, shuffle = true)
    }

    override fun next() = player.next()
    override fun previous() = player.previous()
    override fun togglePlay() = player.togglePlay()
    override fun toggleShuffle() = player.toggleShuffle()
    override fun cycleRepeat() = player.cycleRepeat()

    override fun playNext(track: MusicTrack) = player.playNext(track)
    override fun addToQueue(track: MusicTrack) = player.addToQueue(track)

    // ── Collections: shelves · liked · pins ────────────────────────────

    override fun toggleFavorite(track: MusicTrack) =
        edit { it.toggleFavorite(track) }

    /**
     * Like every collection edit, this only schedules the change; state picks it up when the
     * collections flow emits.
     */
    override fun toggleFavorite(album: MusicAlbum) =
        edit { it.toggleFavorite(album) }

    override fun togglePin(pin: MusicPin) =
        edit { it.togglePin(pin) }

    /**
     * Album and artist pins are turned into models and opened like any others; a playlist pin
     * opens by id alone.
     */
    override fun openPin(pin: MusicPin) {
        when (pin.type) {
            MusicPinType.ALBUM  -> openAlbum(pin.toAlbum())
            MusicPinType.ARTIST -> openArtist(pin.toArtist())
            MusicPinType.PLAYLIST -> openPlaylist(pin.id)
        }
    }

    override fun loadLyrics(track: MusicTrack) {
        val current = _state.value.lyrics
        // Lyrics already present or loading for this track are kept; a failed entry for the same
        // track is fetched again.
        if (current?.trackId == track.id && !current.failed) return
        // A fresh LyricsUi for the track replaces whatever lyrics were shown before.
        _state.update { it.copy(lyrics = LyricsUi(track.id)) }
        viewModelScope.launch {
            // A failed lookup only marks the lyrics as failed.
            val result = runCatching { repository.lyrics.find(track) }
            _state.update {
                // If another track's lyrics were requested meanwhile, this result is stale and is
                // dropped.
                if (it.lyrics?.trackId == track.id) {
                    // A failed lookup stores no lyrics and sets the failed flag from
                    // result.isFailure.
                    it.copy(lyrics = LyricsUi(track.id, false, result.getOrNull(), result.isFailure))
                } else it
            }
        }
    }

    /**
     * An empty list counts as null, so the picker never opens with no tracks.
     */
    override fun showAddToPlaylist(tracks: List<MusicTrack>?) =
        _state.update { it.copy(addingToPlaylist = tracks?.ifEmpty { null }) }
    override fun dismissImportResult() =
        _state.update { it.copy(importResult = null) }

    /**
     * Imports the Spotify export files the user picked.
     */
    override fun importSpotify(files: List<Uri>) {
        // A non-null importProgress marks an import as running, so a second import is refused
        // until that field is cleared.
        if (files.isEmpty() || _state.value.importProgress != null) return
        val source = source() ?: return
        // Pair(0, 0) marks the import as started and clears the previous import's result.
        _state.update { it.copy(
            importProgress = Pair(0, 0),
            importResult = null
        ) }
        viewModelScope.launch(block = MusicViewModelImportSpotifyClosure2(this, source, files))
    }

    override fun createPlaylist(name: String, tracks: List<MusicTrack>) {
        _state.update { it.copy(addingToPlaylist = null) }
        // Each new playlist gets a random UUID as its id; the picker is closed first.
        edit { it.createPlaylist(UUID.randomUUID().toString(), name, tracks) }
    }
    override fun renamePlaylist(id: String, name: String) =
        edit { it.renamePlaylist(id, name) }
    override fun deletePlaylist(id: String) {
        // Open pages of the playlist are removed before the delete, so the stack never holds a
        // page for a removed playlist.
        _state.update { s ->
            s.copy(pages = s.pages.filterNot { it is MusicPage.Playlist && it.id == id })
        }
        edit { it.deletePlaylist(id) }
    }
    override fun addToPlaylist(id: String, tracks: List<MusicTrack>) {
        _state.update { it.copy(addingToPlaylist = null) }
        edit { it.addToPlaylist(id, tracks) }
    }
    override fun removeFromPlaylist(id: String, index: Int) =
        edit { it.removeFromPlaylist(id, index) }
    override fun movePlaylistTrack(id: String, from: Int, to: Int) =
        edit { it.moveInPlaylist(id, from, to) }

    /**
     * The page stores only the id; the playlist itself comes from collections.
     */
    override fun openPlaylist(id: String) =
        _state.update { it.copy(pages = it.pages + MusicPage.Playlist(id)) }

    // ── Player extras ──────────────────────────────────────────────────

    override fun skipTo(index: Int) = player.skipTo(index)
    override fun removeFromQueue(index: Int) = player.removeFromQueue(index)
    override fun moveInQueue(from: Int, to: Int) = player.moveInQueue(from, to)
    override fun setSleepTimer(minutes: Int) = player.setSleepTimer(minutes)
    override fun sleepAtEndOfTrack() = player.sleepAtEndOfTrack()
    override fun cancelSleepTimer() = player.cancelSleepTimer()

    override fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    // ── Multi-server library ───────────────────────────────────────────

    override fun connect(type: MusicServerType, url: String, username: String, password: String) {
        // The connecting flag allows one connect at a time; later calls are ignored until it
        // clears.
        if (_state.value.connecting) return
        _state.update { it.copy(connecting = true, connectError = null) }
        viewModelScope.launch {
            val outcome = runCatching { repository.connect(type, url, username, password) }
            _state.update {
                outcome.fold(
                    onSuccess = { _ -> it.copy(connecting = false) },
                    onFailure = { e ->
                        it.copy(connecting = false, connectError = e.message ?: e.javaClass.simpleName)
                    }
                )
            }
        }
    }

    override fun disconnect() {
        // Playback stops right away, while the repository disconnect runs later in the scope.
        player.stop()
        viewModelScope.launch { repository.disconnect() }
    }

    // ── Sources: addons · Surprise me ──────────────────────────────────

    /**
     * Adds the addon at [url]; a failure is shown through `addonError`.
     */
    override fun addAddon(url: String) {
        // This works the same way as connect: one add at a time, and the error shows through
        // addonError.
        if (_state.value.addingAddon) return
        _state.update { it.copy(addingAddon = true, addonError = null) }
        viewModelScope.launch {
            val outcome = runCatching { repository.addAddon(url) }
            _state.update {
                outcome.fold(
                    onSuccess = { _ -> it.copy(addingAddon = false) },
                    onFailure = { e ->
                        it.copy(addingAddon = false, addonError = e.message ?: e.javaClass.simpleName)
                    }
                )
            }
        }
    }

    /**
     * Stops playback, then removes the [MusicAddon] from the repository.
     */
    override fun removeAddon(addon: MusicAddon) {
        // Stops playback before the addon is removed.
        player.stop()
        viewModelScope.launch { repository.removeAddon(addon.baseUrl) }
    }

    override fun surpriseMe() {
        val s = _state.value
        // The pick is drawn from collections, taste and shelves as they are in the current state;
        // null means nothing could be picked.
        val pick = MusicLucky.pick(s.collections, s.taste, s.shelves)
        when (pick) {
            is MusicLucky.Pick.Album -> {
                // An album pick needs a source; without one the call returns before the player
                // opens.
                val source = source() ?: return
                viewModelScope.launch(block = MusicViewModelSurpriseMeClosure(source, pick, this))
            }
            is MusicLucky.Pick.Tracks -> player.playQueue(pick.tracks)
            null -> return
        }
        // The player opens for both kinds of pick. For an album this happens before the launched
        // load has finished.
        _state.update { it.copy(playerOpen = true) }
    }

    // ── internals ──────────────────────────────────────────────────────

    private inline fun <reified T : MusicPage> replacePage(match: (T) -> Boolean, transform: (T) -> T) {
        // The reified T keeps the page type check working at runtime, and the transform applies to
        // every matching page rather than only the first.
        _state.update { s ->
            s.copy(pages = s.pages.map { page ->
                if (page is T && match(page)) transform(page) else page
            })
        }
    }

    internal fun loadHome() {
        val source = source() ?: return
        // Loading is set and the old error cleared before the launch, so a retry does not keep
        // showing the previous failure.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch(block = MusicViewModelLoadHomeClosure2(source, this))
    }

    /**
     * Resolved afresh on each call from the library now in state, so switching the library changes
     * the source that later actions use.
     */
    private fun source(): MusicSource? = repository.sourceFor(_state.value.library)

    /** Applies [transform] to the stored collections. */
    private fun edit(transform: (MusicCollections) -> MusicCollections) {
        // The transform runs inside the repository; the caller does not wait for the write to
        // finish.
        viewModelScope.launch { repository.updateCollections(transform) }
    }

    /**
     * SEARCH_SETTLED_MS is counted from when the results are shown, not from the last keystroke.
     */
    private companion object {
        /** How long a found query must stay unchanged before it is recorded. */
        const val SEARCH_SETTLED_MS = 2500L
    }

}
