/*
 * Zero-argument producer of initial values for music, news and home screens and for navigation,
 * picked by the field byte. Codes 0 to 28 call one producer each. Any other code, including the 29
 * set by the DefaultMarker constructor, builds and returns a serial descriptor for kotlin.Unit
 * instead. The instance holds no state besides its code, so it can be invoked repeatedly.
 */
package unnamed;

import androidx.compose.material3.NavigationBarKt;
import androidx.compose.material3.NavigationRailKt;

import com.zenvaria.tv.music.MusicNowPlaying;
import com.zenvaria.tv.ui.components.MusicNavigation;
import com.zenvaria.tv.ui.components.NewsNavigation;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.music.MusicExtrasKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicSourcesKt;
import com.zenvaria.tv.ui.screens.news.NewsScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;

public final class ScreenFactoryFunction implements ContentSlot {
   public final byte field;

   @Override
   public Object invoke() {
      switch(this.field) {
      case 0:
         return MusicExtrasKt.initialExtras();
      case 1:
         return MusicNavigation.invokeOpen();
      case 2:
         return MusicNowPlaying.initialPosition();
      case 3:
         return MusicNowPlaying.initialDuration();
      case 4:
         return MusicScreenKt.initialQuery();
      case 5:
         return MusicScreenKt.initialPage();
      case 6:
         return MusicScreenKt.initialFocusIndex();
      case 7:
         return MusicScreenKt.initialSelection();
      case 8:
         return MusicScreenKt.initialScrollOffset();
      case 9:
         return MusicScreenKt.initialDialogState();
      case 10:
         return MusicScreenKt.initialSortOrder();
      case 11:
         return MusicScreenKt.initialFilter();
      case 12:
         return MusicScreenKt.initialExpanded();
      case 13:
         return MusicScreenKt.initialVisibility();
      case 14:
         return MusicSourcesKt.initialSources();
      case 15:
         return NavigationBarKt.j();
      case 16:
         return NavigationRailKt.d();
      case 17:
         return NetflixHomeKt.rememberRowIndex();
      case 18:
         return NetflixHomeKt.initialFocusedRow();
      case 19:
         return NewsNavigation.invokeOpen();
      case 20:
         return NewsScreenKt.initialCategory();
      case 21:
         return NewsScreenKt.initialArticles();
      case 22:
         return NewsScreenKt.initialSelectedIndex();
      case 23:
         return NewsScreenKt.initialQuery();
      case 24:
         return NewsScreenKt.initialFocus();
      case 25:
         return NewsScreenKt.initialLoading();
      case 26:
         return NewsScreenKt.initialScroll();
      case 27:
         return NewsScreenKt.initialError();
      case 28:
         return NewsSettingsDialogsKt.initialSettings();
      default:
         {
            // builds the descriptor for kotlin.Unit
            DescriptorKind kind = DescriptorKind.OBJECT;
            DescriptorSpec[] typeParameters = new DescriptorSpec[0];
            BuiltDescriptor descriptor = null;
            // The name is a non-blank literal and the kind is OBJECT, so this path always reaches
            // the builder branch. The two fail calls cover the general rules for other names and
            // kinds.
            if (!StringHelpers.isBlank("kotlin.Unit")) {
               if (kind != DescriptorKind.CLASS) {
                  DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
                  builder.annotations = EmptyListHolder.INSTANCE;
                  // The descriptor is given the builder itself, the builder's element count and
                  // the empty type-parameter array as a list.
                  descriptor = new BuiltDescriptor("kotlin.Unit", kind, builder.elements.size(), ArrayHelpers.toList(typeParameters), builder);
               } else {
                  Requirements.fail("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
               }
            } else {
               Requirements.fail("Blank serial names are prohibited");
            }
            return descriptor;
         }
      }
   }

   /**
    * The marker argument is ignored. Code 29 has no case, so this instance always returns the
    * kotlin.Unit descriptor.
    */
   public ScreenFactoryFunction(DefaultMarker marker) {
      this.field = 29;
   }

   /**
    * Codes 0 to 28 select a producer; other values build the descriptor.
    */
   public ScreenFactoryFunction(byte field) {
      this.field = field;
   }
}
