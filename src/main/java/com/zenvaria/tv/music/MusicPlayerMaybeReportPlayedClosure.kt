/*
 * Suspend callback that reports the id as played to the repository's current source, then records
 * the track in the repository. Each step is wrapped separately, so one failing doesn't skip the
 * other.
 */
package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope

internal class MusicPlayerMaybeReportPlayedClosure(private final val track: MusicTrack?,
      private final val player: MusicPlayer,
      private final val id: String) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope: CoroutineScope) {
      // Failures of either report are ignored.
      runCatching {
         val src: MusicSource? = this.player.repository.currentSource();
         if (src != null) {
            src.reportPlayed(this.id);
         }
      }

      val track = this.track
      // A null track skips only the recording.
      if (track != null) {
         runCatching {
            this.player.repository.recordPlay(track);
         }
      }
   }
}
