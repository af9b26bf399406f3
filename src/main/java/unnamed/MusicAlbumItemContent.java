/*
 * Album content lambda used in two layouts: one form renders an album entry inside a lazy list,
 * the other renders album content inside a row. The constructor used fixes MATCH_CONDITIONAL at 0
 * or 1. invoke uses that value to pick the renderer and the scope type it expects as its first
 * argument.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.music.MusicAlbum;
import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicPage;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;

import kotlin.jvm.functions.Function3;

public final class MusicAlbumItemContent implements Function3 {
   public final MusicAlbum album;
   public final MusicPage.Album page;
   public final byte MATCH_CONDITIONAL;
   public final long accent;
   public final MusicActions rowCount;
   public final MusicCollections collections;

   /**
    * List-item form: MATCH_CONDITIONAL is 0, so invoke expects a LazyItemScope first.
    */
   public MusicAlbumItemContent(MusicAlbum album, MusicActions actions, long accent, MusicPage.Album page, MusicCollections collections) {
      this.MATCH_CONDITIONAL = 0;
      this.album = album;
      this.rowCount = actions;
      this.accent = accent;
      this.page = page;
      this.collections = collections;
   }

   @Override
   public Object invoke(Object first, Object second, Object third) {
      LazyItemScope itemScope;
      RowScope rowScope;
      Composer composer;
      int changed;
      switch(this.MATCH_CONDITIONAL) {
      case 0:
         itemScope = (LazyItemScope)first;
         composer = (Composer)second;
         changed = ((Integer)third).intValue();
         return MusicScreenKt.albumListItem(this.album, this.rowCount, this.accent, this.page, this.collections, itemScope, composer, changed);
      // Any value other than 0 takes this branch. The first argument must be a RowScope or the
      // cast fails.
      default:
         rowScope = (RowScope)first;
         composer = (Composer)second;
         changed = ((Integer)third).intValue();
         return MusicScreenKt.albumRowContent(this.collections, this.album, this.accent, this.rowCount, this.page, rowScope, composer, changed);
      }
   }

   /**
    * Row form, told apart from the list form only by parameter order; it sets MATCH_CONDITIONAL to
    * 1.
    */
   public MusicAlbumItemContent(MusicCollections collections, MusicAlbum album, long accent, MusicActions actions, MusicPage.Album page) {
      this.MATCH_CONDITIONAL = 1;
      this.collections = collections;
      this.album = album;
      this.accent = accent;
      this.rowCount = actions;
      this.page = page;
   }
}
