/*
 * Packs the arguments of one of four composable calls into a single Function2 so the call can be
 * made later: the community add-ons browser, a single-choice or multi-choice segmented button, or
 * the trailer modal. Each constructor stores its arguments in shared Object fields, with a
 * different field assignment per call, and sets variant to pick the target. invoke then casts each
 * field back to the type its constructor stored and forwards them to the matching function,
 * together with the Composer and Integer it receives.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.MultiChoiceSegmentedButtonRowScope;
import androidx.compose.material3.SegmentedButtonColors;
import androidx.compose.material3.SegmentedButtonKt;
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda3 implements Function2 {
   /**
    * Selects the target in invoke: 0 add-ons browser, 1 single-choice button, 2 multi-choice
    * button, 3 trailer modal; invoke sends any value other than 0 to 2 to the modal.
    */
   public final byte variant;
   /**
    * The Object fields are slots whose meaning depends on variant, and their names fit only the
    * segmented-button constructors. A change to any constructor's assignment must be matched by
    * the casts in the same invoke case.
    */
   public final Object scope;
   public final boolean checked;
   public final Object onChange;
   public final Object shape;
   public final Object modifier;
   public final boolean enabled;
   public final Object callback;
   public final Object border;
   public final Object interactionSource;
   public final Object icon;
   public final Object label;
   /**
    * changed, changedHigh and defaultMask are passed through unchanged as the last three saved
    * arguments of every target.
    */
   public final int changed;
   public final int changedHigh;
   public final int defaultMask;

   /**
    * Variant 0: the two lists go to scope and shape, the set to modifier, and the three Function1
    * callbacks to onChange, interactionSource and label; invoke case 0 reads them back from the
    * same slots.
    */
   public ComposeLambda3(final List list, final List otherList, final boolean checked, final boolean enabled, final Set set, final ZeroArgFunction action, final Function1 firstCallback, final Function1 secondCallback, final Function1 thirdCallback, final ZeroArgFunction otherAction, final Function2 content, final int changed, final int changedHigh, final int defaultMask) {
      this.variant = (byte)0;
      this.scope = list;
      this.shape = otherList;
      this.checked = checked;
      this.enabled = enabled;
      this.modifier = set;
      this.callback = action;
      this.onChange = firstCallback;
      this.interactionSource = secondCallback;
      this.label = thirdCallback;
      this.border = otherAction;
      this.icon = content;
      this.changed = changed;
      this.changedHigh = changedHigh;
      this.defaultMask = defaultMask;
   }

   /**
    * Variant 2 keeps the natural mapping, except that the colors go into callback because onChange
    * already holds the Function1 check callback.
    */
   public ComposeLambda3(final MultiChoiceSegmentedButtonRowScope scope, final boolean checked, final Function1 onCheckedChange, final Shape shape, final Modifier modifier, final boolean enabled, final SegmentedButtonColors colors, final BorderStroke border, final MutableInteractionSource interactionSource, final Function2 icon, final Function2 label, final int changed, final int changedHigh, final int defaultMask) {
      this.variant = (byte)2;
      this.scope = scope;
      this.checked = checked;
      this.onChange = onCheckedChange;
      this.shape = shape;
      this.modifier = modifier;
      this.enabled = enabled;
      this.callback = colors;
      this.border = border;
      this.interactionSource = interactionSource;
      this.icon = icon;
      this.label = label;
      this.changed = changed;
      this.changedHigh = changedHigh;
      this.defaultMask = defaultMask;
   }

   /**
    * Variant 1 swaps slots: the colors are stored in border and the BorderStroke in onChange, and
    * invoke case 1 casts those two fields accordingly; the click action takes callback.
    */
   public ComposeLambda3(final SingleChoiceSegmentedButtonRowScope scope, final boolean selected, final ZeroArgFunction onClick, final Shape shape, final Modifier modifier, final boolean enabled, final SegmentedButtonColors colors, final BorderStroke border, final MutableInteractionSource interactionSource, final Function2 icon, final Function2 label, final int changed, final int changedHigh, final int defaultMask) {
      this.variant = (byte)1;
      this.scope = scope;
      this.checked = selected;
      this.callback = onClick;
      this.shape = shape;
      this.modifier = modifier;
      this.enabled = enabled;
      this.border = colors;
      this.onChange = border;
      this.interactionSource = interactionSource;
      this.icon = icon;
      this.label = label;
      this.changed = changed;
      this.changedHigh = changedHigh;
      this.defaultMask = defaultMask;
   }

   /**
    * Variant 3: the text sits in scope and the Modifier in shape, while the five Function1
    * callbacks are spread over onChange, interactionSource, label, modifier and icon.
    */
   public ComposeLambda3(final String text, final Modifier modifier, final boolean checked, final boolean enabled, final Function1 firstCallback, final Function1 secondCallback, final Function1 thirdCallback, final Function1 fourthCallback, final Function1 fifthCallback, final ZeroArgFunction action, final ZeroArgFunction otherAction, final int changed, final int changedHigh, final int defaultMask) {
      this.variant = (byte)3;
      this.scope = text;
      this.shape = modifier;
      this.checked = checked;
      this.enabled = enabled;
      this.onChange = firstCallback;
      this.interactionSource = secondCallback;
      this.label = thirdCallback;
      this.modifier = fourthCallback;
      this.icon = fifthCallback;
      this.callback = action;
      this.border = otherAction;
      this.changed = changed;
      this.changedHigh = changedHigh;
      this.defaultMask = defaultMask;
   }

   /**
    * A field stored as one type but cast as another would throw ClassCastException here rather
    * than at construction.
    */
   @Override
   public final Object invoke(Object composer, Object i) {
      switch (this.variant) {
         case 0:
            return CommunityAddonsBrowserKt.recomposeCommunityAddonsBrowser((List)this.scope, (List)this.shape, this.checked, this.enabled, (Set)this.modifier, (ZeroArgFunction)this.callback, (Function1)this.onChange, (Function1)this.interactionSource, (Function1)this.label, (ZeroArgFunction)this.border, (Function2)this.icon, this.changed, this.changedHigh, this.defaultMask, (Composer)composer, (Integer)i);
         case 1:
            return SegmentedButtonKt.f((SingleChoiceSegmentedButtonRowScope)this.scope, this.checked, (ZeroArgFunction)this.callback, (Shape)this.shape, (Modifier)this.modifier, this.enabled, (SegmentedButtonColors)this.border, (BorderStroke)this.onChange, (MutableInteractionSource)this.interactionSource, (Function2)this.icon, (Function2)this.label, this.changed, this.changedHigh, this.defaultMask, (Composer)composer, (Integer)i);
         case 2:
            return SegmentedButtonKt.a((MultiChoiceSegmentedButtonRowScope)this.scope, this.checked, (Function1)this.onChange, (Shape)this.shape, (Modifier)this.modifier, this.enabled, (SegmentedButtonColors)this.callback, (BorderStroke)this.border, (MutableInteractionSource)this.interactionSource, (Function2)this.icon, (Function2)this.label, this.changed, this.changedHigh, this.defaultMask, (Composer)composer, (Integer)i);
         default:
            // Reached for variant 3, the only other value the constructors set.
            return YouTubeTrailerModalKt.recomposeYouTubeTrailerModal((String)this.scope, (Modifier)this.shape, this.checked, this.enabled, (Function1)this.onChange, (Function1)this.interactionSource, (Function1)this.label, (Function1)this.modifier, (Function1)this.icon, (ZeroArgFunction)this.callback, (ZeroArgFunction)this.border, this.changed, this.changedHigh, this.defaultMask, (Composer)composer, (Integer)i);
      }
   }
}
