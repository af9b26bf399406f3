/*
 * Supplies one of two music-screen composables with captured data. The constructor used fixes the
 * kind: a String payload calls one screen function, and a playback-state payload calls the other,
 * with the packed value and the composer arguments passed along.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.music.MusicPlaybackState;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

public final class MusicScreenContent implements ComposableItemContent {
   public final byte kind;
   /**
    * Passed unchanged to either screen function.
    */
   public final long packedValue;
   /**
    * A String for kind 0, or a MusicPlaybackState for kind 1; invoke casts it on that basis.
    */
   public final Object payload;

   public MusicScreenContent(long packedValue, MusicPlaybackState payload) {
      this.kind = 1;
      this.packedValue = packedValue;
      this.payload = payload;
   }

   @Override
   public Object invoke(Object scope, Object flag, Object composer, Object changed) {
      switch (this.kind) {
         case 0:
            return TvMusicScreenKt.X((String)this.payload, this.packedValue, (BoxScope)scope, (Boolean)flag, (Composer)composer, (Integer)changed);
         default:
            return TvMusicScreenKt.D0(
               this.packedValue, (MusicPlaybackState)this.payload, (BoxScope)scope, (Boolean)flag, (Composer)composer, (Integer)changed
            );
      }
   }

   public MusicScreenContent(String payload, long packedValue) {
      this.kind = 0;
      this.payload = payload;
      this.packedValue = packedValue;
   }
}
