/*
 * Callback that casts its stored receiver to MusicPlayer and toggles playback.
 */
package com.zenvaria.tv.music

internal class MusicPlayerClosure(private val receiver: Any?) : Function0<Unit> {
   override fun invoke() {
      (this.receiver as MusicPlayer).togglePlay();
   }
}
