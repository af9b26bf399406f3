/*
 * Suspend loop that, every 500 ms while its scope stays active, copies the player's position into
 * MusicPlayer state and hands it to maybeReportPlayed.
 */
package com.zenvaria.tv.music

import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal class MusicPlayerStartTickerClosure(private final val player: Player, private final val musicPlayer: MusicPlayer) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope: CoroutineScope) {
      while (scope.isActive) {
         // A negative position is clamped to 0 before use.
         val pos: Long = this.player.getCurrentPosition().coerceAtLeast(0L);
         this.musicPlayer._state.update {
            // Only the fifth state field takes the new position; the others are copied unchanged.
            it.copy(it.component1(), it.component2(), it.component3(), it.component4(), pos)
         };
         this.musicPlayer.maybeReportPlayed(this.player, pos);
         delay(500L);
      }
   }
}
