package com.zenvaria.tv.music

import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Wait until the countdown has 8 s left, then fade the MediaController's volume down to
 * silence in steps, pause, and reset the volume so later plays aren't silent. At expiry the
 * sleep timer is cleared from the state.
 */
internal class MusicPlayerSetSleepTimerClosure2(private final val at: Long,
      private final val player: MusicPlayer) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope: CoroutineScope) {
      val fadeMs: Long = 8_000L;
      // Start the fade 8 s before the deadline; a past or near deadline fades at once.
      val waitMs: Long = this.at - System.currentTimeMillis() - fadeMs;
      delay(if (waitMs < 0L) 0L else waitMs);
      val controller: MediaController? = runCatching { this.player.controller() }.getOrNull();
      if (controller != null) {
         val steps: Int = 20;
         // 8000 ms over 20 steps gives 400 ms per step, reaching volume 0 after the last step.
         val stepMs: Long = fadeMs / steps.toLong();
         var i: Int = 0;

         while (i < steps) {
            val step: Int = i + 1;
            // Step 1 sets 0.95, step 20 sets 0.0.
            controller.setVolume(1.0F - (step + 0.0F) / steps);
            delay(stepMs);
            i = step;
         }

         controller.pause();
         // Restore full volume after pausing so the next play is audible.
         controller.setVolume(1.0F);
      }

      // The twelfth field is the sleep timer; clearing it happens even without a controller.
      this.player._state.update {
         it.copy(
            it.component1(),
            it.component2(),
            it.component3(),
            it.component4(),
            it.component5(),
            it.component6(),
            it.component7(),
            it.component8(),
            it.component9(),
            it.component10(),
            it.component11(),
            null
         )
      };
   }
}
