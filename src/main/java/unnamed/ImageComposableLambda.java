/*
 * Holds the arguments for one of three composable icon buttons and renders that button when
 * Compose calls it with a Composer and a changed-flags value. kind picks which function runs, and
 * only the constructors set it. The three constructors take the same fields and differ only in
 * parameter order, and that order alone picks kind. invoke passes every stored field unchanged,
 * followed by the composer and the unboxed changed value.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.details.MobileDetailsActionsKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class ImageComposableLambda implements Function2 {
   public final byte kind;
   public final ImageVector  icon;
   public final String  label;
   public final boolean  enabled;
   public final boolean  selected;
   public final ActionCallback  content;
   public final Modifier modifier;
   public final int changedFlags;
   public final int defaultFlags;

   @Override
   public final Object invoke(Object composer, Object changed) {
      Object result;
      switch (this.kind) {
         case 1:
            result = SettingsScreenKt.settingsIconAction(this.icon, this.label, this.enabled, this.selected, this.content, this.modifier, this.changedFlags, this.defaultFlags, (Composer)composer, ((Number)changed).intValue());
            break;
         case 2:
            result = SettingsScreenKt.settingsIconButton(this.icon, this.label, this.enabled, this.selected, this.content, this.modifier, this.changedFlags, this.defaultFlags, (Composer)composer, ((Number)changed).intValue());
            break;
         default:
            result = MobileDetailsActionsKt.detailsActionButton(this.icon, this.label, this.enabled, this.selected, this.content, this.modifier, this.changedFlags, this.defaultFlags, (Composer)composer, ((Number)changed).intValue());
      }

      return result;
   }

   /**
    * The order label, icon, modifier selects kind 0, the details action button.
    */
   public ImageComposableLambda(String label, ImageVector icon, Modifier modifier, boolean enabled, boolean selected, ActionCallback content, int changedFlags, int defaultFlags) {
      this.kind = 0;
      this.label = label;
      this.icon = icon;
      this.modifier = modifier;
      this.enabled = enabled;
      this.selected = selected;
      this.content = content;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   /**
    * The order label, content, icon selects kind 2, the settings icon button. Another constructor
    * with these parameter types in this order would not compile.
    */
   public ImageComposableLambda(String label, ActionCallback content, ImageVector icon, boolean enabled, boolean selected, Modifier modifier, int changedFlags, int defaultFlags) {
      this.kind = 2;
      this.label = label;
      this.content = content;
      this.icon = icon;
      this.enabled = enabled;
      this.selected = selected;
      this.modifier = modifier;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   /**
    * The order icon, label selects kind 1, the settings icon action.
    */
   public ImageComposableLambda(ImageVector icon, String label, boolean enabled, boolean selected, ActionCallback content, Modifier modifier, int changedFlags, int defaultFlags) {
      this.kind = 1;
      this.icon = icon;
      this.label = label;
      this.enabled = enabled;
      this.selected = selected;
      this.content = content;
      this.modifier = modifier;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }
}
