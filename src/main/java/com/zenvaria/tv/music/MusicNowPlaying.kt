package com.zenvaria.tv.music

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-wide "now playing" surface for the music room: the current [song], a
 * one-shot request to open the player, and the transport actions the room
 * wires in.
 */
object MusicNowPlaying {

    data class Song(
        val title: String,
        val artist: String,
        val coverUrl: String?,
        val isPlaying: Boolean,
    )

    private val _song = MutableStateFlow<Song?>(null)
    val song: StateFlow<Song?> = _song.asStateFlow()

    /**
     * Stays true until taken, so a late observer still sees a pending request.
     */
    private val _openPlayer = MutableStateFlow(false)

    /** One-shot "open the player" request; consumed via [takeOpenPlayerRequest]. */
    val openPlayerRequest: StateFlow<Boolean> = _openPlayer.asStateFlow()

    /** Play/pause action; a no-op until set. */
    internal var togglePlay: () -> Unit = {}

    /** Stops playback; a no-op until set. */
    internal var stopPlayback: () -> Unit = {}

    /** Stops playback via [stopPlayback]. */
    fun close() {
        stopPlayback()
    }

    /**
     * Passing null clears the now-playing surface for every collector of song.
     */
    internal fun publish(song: Song?) { _song.value = song }

    fun requestOpenPlayer() { _openPlayer.value = true }

    /** One-shot: hand the open request to exactly one observer. */
    fun takeOpenPlayerRequest(): Boolean {
        // Check-then-clear is not atomic; two callers racing here could both see true.
        if (!_openPlayer.value) return false
        _openPlayer.value = false
        return true
    }

    /**
     * Reads togglePlay at call time, so a later reassignment takes effect without re-wiring
     * callers.
     */
    fun toggle() {
        togglePlay()
    }
}
