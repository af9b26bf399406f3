package com.zenvaria.tv.music

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch tracks similar to the seed off the calling thread, then append up to 25 of them
 * (deduplicated, without the seed) if the queue still holds only the seed track.
 * Errors are swallowed; if no further tracks arrive the seed plays alone.
 */
internal class MusicPlayerStartRadioClosure(private final val seed: MusicTrack,
      private final val player: MusicPlayer) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope: CoroutineScope) {
      val more: List<MusicTrack> = runCatching {
         withContext(Dispatchers.IO) {
            // A missing source yields null, treated like an error: an empty list.
            this@MusicPlayerStartRadioClosure.player.repository.currentSource()?.radio(this@MusicPlayerStartRadioClosure.seed)
         }
      }.getOrNull() ?: emptyList();

      val controller: MediaController = runCatching { this.player.controller() }.getOrNull() ?: return;
      if (!more.isEmpty()) {
         // Skip if the user changed the queue while similar tracks were loading.
         if (controller.getMediaItemCount() != 1) {
            return;
         } else {
            val current: MediaItem? = controller.getCurrentMediaItem();
            // Also skip when the playing item is no longer the seed.
            if (current?.mediaId == this.seed.id) {
               val ourId: String = this.seed.id;
               val toAdd: List<MusicTrack> = more.distinctBy { it.id }
                  .filter { it.id != ourId }
                  .take(25);

               for (track in toAdd) {
                  // Register each track by id so its metadata can be looked up when its media item
                  // plays.
                  this.player.tracks[track.id] = track;
               }

               controller.addMediaItems(toAdd.map { with(this.player) { it.toMediaItem() } });
            }
         }
      }
   }
}
