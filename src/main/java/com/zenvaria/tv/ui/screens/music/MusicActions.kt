/*
 * Defines the requests the music UI can issue: navigation, playback and queue control, playlist
 * and favourite edits, server connection, add-ons, Spotify import and player visibility. Most
 * members must be implemented. The pin, queue-edit, sleep-timer, lyrics and surprise members have
 * empty default bodies, so an implementation that leaves them out turns those calls into no-ops.
 */
package com.zenvaria.tv.ui.screens.music

import android.net.Uri

import com.zenvaria.tv.music.MusicAddon
import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicArtist
import com.zenvaria.tv.music.MusicPin
import com.zenvaria.tv.music.MusicServerType
import com.zenvaria.tv.music.MusicTrack

interface MusicActions {
  fun back(): Boolean
  fun next()
  fun previous()
  /**
   * startIndex defaults to 0, so play(tracks) starts at the first track.
   */
  fun play(tracks: List<MusicTrack>, startIndex: Int = 0)
  fun shuffle(tracks: List<MusicTrack>)
  fun skipTo(index: Int)
  fun seekTo(positionMs: Long)
  fun togglePlay()
  fun toggleShuffle()
  fun cycleRepeat()
  fun openAlbum(album: MusicAlbum)
  fun playAlbum(album: MusicAlbum)
  fun openArtist(artist: MusicArtist)
  /**
   * Overload for callers that hold only a possibly null id and name rather than a MusicArtist.
   */
  fun openArtist(id: String?, name: String?)
  /**
   * With the empty default, the call creates a playlist with no tracks.
   */
  fun createPlaylist(name: String, tracks: List<MusicTrack> = emptyList())
  fun renamePlaylist(id: String, name: String)
  fun deletePlaylist(id: String)
  fun addToPlaylist(playlistId: String, tracks: List<MusicTrack>)
  /**
   * Removes by position rather than by track, so a playlist holding the same track twice can lose
   * a single copy.
   */
  fun removeFromPlaylist(playlistId: String, index: Int)
  fun movePlaylistTrack(playlistId: String, from: Int, to: Int)
  fun showAddToPlaylist(tracks: List<MusicTrack>?)
  fun openPlaylist(playlistId: String)
  fun toggleFavorite(album: MusicAlbum)
  fun toggleFavorite(track: MusicTrack)
  fun togglePin(pin: MusicPin) {}
  fun openPin(pin: MusicPin) {}
  fun addToQueue(track: MusicTrack) {}
  fun playNext(track: MusicTrack) {}
  fun removeFromQueue(index: Int) {}
  fun moveInQueue(from: Int, to: Int) {}
  fun setSleepTimer(minutes: Int) {}
  fun sleepAtEndOfTrack() {}
  fun cancelSleepTimer() {}
  fun loadLyrics(track: MusicTrack) {}
  fun surpriseMe() {}
  fun setQuery(query: String)
  fun selectTab(tab: MusicTab)
  fun connect(type: MusicServerType, url: String, username: String, password: String)
  fun disconnect()
  fun refresh()
  fun addAddon(url: String)
  fun removeAddon(addon: MusicAddon)
  fun importSpotify(files: List<Uri>)
  fun dismissImportResult()
  fun setPlayerOpen(open: Boolean)
}
