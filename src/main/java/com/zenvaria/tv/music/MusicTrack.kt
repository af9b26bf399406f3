package com.zenvaria.tv.music

/** A single playable track, as the rest of the app sees it. */
data class MusicTrack(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumId: String?,
    val durationSec: Int,
    val coverUrl: String?,
    /** URL the track is streamed from. */
    val streamUrl: String,
    /** Position within its album; null when not known. */
    val trackNumber: Int? = null,
)
