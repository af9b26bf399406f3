/*
 * Defines the pages a music screen can show, each holding the data it needs; album and artist
 * pages start out loading, with empty lists and no error.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicArtist
import com.zenvaria.tv.music.MusicTrack

// --- Pages ---------------------------------------------------------------------------------

sealed interface MusicPage {
  data class Album(val album: MusicAlbum, val tracks: List<MusicTrack> = emptyList(), val loading: Boolean = true, val error: String? = null) : MusicPage
  data class Artist(val artist: MusicArtist, val albums: List<MusicAlbum> = emptyList(), val loading: Boolean = true, val error: String? = null) : MusicPage
  data class Playlist(val id: String) : MusicPage
  /**
   * Fixed string value usable as a Playlist id.
   */
  companion object { const val LIKED = "liked" }
}
