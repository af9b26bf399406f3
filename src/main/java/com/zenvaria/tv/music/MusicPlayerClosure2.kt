/*
 * Callback that casts its stored receiver to MusicPlayer and stops it.
 */
package com.zenvaria.tv.music

internal class MusicPlayerClosure2(private val receiver: Any?) : Function0<Unit> {
   override fun invoke() {
      (this.receiver as MusicPlayer).stop();
   }
}
