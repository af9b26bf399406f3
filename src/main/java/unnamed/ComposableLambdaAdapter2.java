/*
 * Packs up to four captured objects, an int and a byte kind into one two-argument function object,
 * so many unrelated Compose call sites can share one class. Each constructor fixes the kind and
 * spreads its arguments over first to fourth, in an order that differs per constructor. invoke
 * later switches on the kind, casts those fields back and forwards them, together with flags and
 * the two call arguments, to the matching screen or repository function. Most kinds expect a
 * Composer and a boxed int change mask as call arguments; kind 4 expects an index and a boolean
 * instead.
 */
package unnamed;

import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProviderKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.data.news.NewsProvider;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.ui.components.MobileAccountMenuKt;
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModel;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalDialogKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewPickerKt;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableLambdaAdapter2 implements Function2 {
   /**
    * Dispatch selector read by invoke: kinds 0 to 10 each have their own case, and any other value
    * falls to the settings-screen branch.
    */
   public final byte kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   /**
    * Forwarded unchanged as an int argument in every branch of invoke; in the Compose branches it
    * comes just before the Composer.
    */
   public final int flags;

   /**
    * Kind 9 (music screen): title is stored in second and modifier in first, which is the layout
    * case 9 reads back, not the parameter order.
    */
   public ComposableLambdaAdapter2(String title, Modifier modifier, Shape shape, ImageVector icon, int tint) {
      this.kind = 9;
      this.first = modifier;
      this.second = title;
      this.third = shape;
      this.fourth = icon;
      this.flags = tint;
   }

   /**
    * Kind 8 (multiview picker): the modifier goes to first even though it is the fourth parameter.
    */
   public ComposableLambdaAdapter2(String text, Function1 onValueChange, String placeholder, Modifier modifier, int flags) {
      this.kind = 8;
      this.second = text;
      this.third = onValueChange;
      this.fourth = placeholder;
      this.first = modifier;
      this.flags = flags;
   }

   /**
    * Kind 3 (fullscreen HUD): content lands in fourth, while pos and collapsed fill second and
    * third, as case 3 expects.
    */
   public ComposableLambdaAdapter2(Modifier modifier, Function2 content, Function2 pos, Function2 collapsed, int lastIndex) {
      this.kind = 3;
      this.first = modifier;
      this.fourth = content;
      this.second = pos;
      this.third = collapsed;
      this.flags = lastIndex;
   }

   /**
    * The only constructor for kinds 0, 2, 5, 6, 7 or any value outside 0 to 10. The parameter
    * names do not match the slots: the third to sixth arguments fill first to fourth in order, and
    * lastIndex becomes flags.
    */
   public ComposableLambdaAdapter2(byte kind, int lastIndex, Object invokeVolatileOperation, Object updateFn, Object first, Object fourth) {
      this.kind = kind;
      this.first = invokeVolatileOperation;
      this.second = updateFn;
      this.third = first;
      this.fourth = fourth;
      this.flags = lastIndex;
   }

   /**
    * Kind 1 (category view-all screen): onExecute is stored in third and options in fourth, the
    * reverse of their parameter order.
    */
   public ComposableLambdaAdapter2(String title, HomeViewModel viewModel, Function2 options, ZeroArgFunction onExecute, int tint) {
      this.kind = 1;
      this.first = title;
      this.second = viewModel;
      this.fourth = options;
      this.third = onExecute;
      this.flags = tint;
   }

   /**
    * Kind 10 (news settings dialog): the padding stays a boxed Integer and is passed through
    * without unboxing, so null can reach the callee.
    */
   public ComposableLambdaAdapter2(NewsProvider provider, Integer horizontalPadding, Modifier modifier, ZeroArgFunction onOpenSettings, int endColumn) {
      this.kind = 10;
      this.second = provider;
      this.third = horizontalPadding;
      this.first = modifier;
      this.fourth = onOpenSettings;
      this.flags = endColumn;
   }

   /**
    * Kind 4, the only branch that is not a Compose call: round becomes flags, and the repository
    * sits in fourth.
    */
   public ComposableLambdaAdapter2(IntRef startRowRef, IntRef endColumnRef, int round, Function1 preloadCurrentRowColumn, IptvRepository lastRowColumn) {
      this.kind = 4;
      this.first = startRowRef;
      this.second = endColumnRef;
      this.flags = round;
      this.third = preloadCurrentRowColumn;
      this.fourth = lastRowColumn;
   }

   // The kind selects which captured call this adapter forwards to.
   @Override
   public final Object invoke(Object firstArg, Object secondArg) {
      // Each branch casts these locals to the types its target needs. A constructor call that put
      // the wrong type into a slot only fails here, with a ClassCastException.
      byte kind = this.kind;
      Object fourth = this.fourth;
      Object third = this.third;
      Object second = this.second;
      Object first = this.first;
      switch (kind) {
         case 0: {
            Modifier modifier = (Modifier) first;
            ProvidableCompositionLocal local = (ProvidableCompositionLocal) second;
            ContextMenuData menuData = (ContextMenuData) third;
            Function2 content = (Function2) fourth;
            Composer composer = (Composer) firstArg;
            // Unboxing the change mask throws NullPointerException if secondArg is null.
            int changed = (Integer) secondArg;
            return BasicTextContextMenuProviderKt.a(modifier, local, menuData, content, flags, composer, changed);
         }
         case 1: {
            String title = (String) first;
            HomeViewModel viewModel = (HomeViewModel) second;
            Function2 options = (Function2) fourth;
            ZeroArgFunction onExecute = (ZeroArgFunction) third;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return CategoryViewAllScreenKt.recomposeCategoryViewAllScreen(title, viewModel, options, onExecute, flags, composer, changed);
         }
         case 2: {
            ComposableLambdaImpl impl = (ComposableLambdaImpl) first;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            // Only first is cast; second to fourth reach ComposableLambdaImpl.j as plain Objects,
            // so this branch places no type demands on them.
            return ComposableLambdaImpl.j(impl, this.second, this.third, this.fourth, flags, composer, changed);
         }
         case 3: {
            Modifier modifier = (Modifier) first;
            Function2 content = (Function2) fourth;
            Function2 pos = (Function2) second;
            Function2 collapsed = (Function2) third;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return FullscreenHudKt.recomposeFullscreenHud(modifier, content, pos, collapsed, flags, composer, changed);
         }
         case 4: {
            IntRef startRowRef = (IntRef) first;
            IntRef endColumnRef = (IntRef) second;
            Function1 preloadCurrentRowColumn = (Function1) third;
            IptvRepository repository = (IptvRepository) fourth;
            // Here the call arguments are an Integer index and a Boolean rather than a Composer
            // and mask, so a kind-4 adapter must be invoked with that pair.
            int index = (Integer) firstArg;
            boolean value = (Boolean) secondArg;
            return IptvRepository.handleIndexedResult(startRowRef, endColumnRef, flags, preloadCurrentRowColumn, repository, index, value);
         }
         case 5: {
            String title = (String) first;
            ZeroArgFunction firstAction = (ZeroArgFunction) second;
            ZeroArgFunction secondAction = (ZeroArgFunction) third;
            ZeroArgFunction thirdAction = (ZeroArgFunction) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return KidsListApprovalDialogKt.recomposeKidsListApprovalDialog(title, firstAction, secondAction, thirdAction, flags, composer, changed);
         }
         case 6: {
            Profile profile = (Profile) first;
            ZeroArgFunction firstAction = (ZeroArgFunction) second;
            ZeroArgFunction secondAction = (ZeroArgFunction) third;
            ZeroArgFunction thirdAction = (ZeroArgFunction) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return MobileAccountMenuKt.recomposeMobileAccountMenu(profile, firstAction, secondAction, thirdAction, flags, composer, changed);
         }
         // Unlike kinds 5 and 6, kind 7 carries two strings and only two callbacks, so second must
         // hold a String here.
         case 7: {
            String title = (String) first;
            String subtitle = (String) second;
            ZeroArgFunction firstAction = (ZeroArgFunction) third;
            ZeroArgFunction secondAction = (ZeroArgFunction) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return MobilePlayerPanelsKt.recomposeMobilePlayerPanel(title, subtitle, firstAction, secondAction, flags, composer, changed);
         }
         case 8: {
            String text = (String) second;
            Function1 onValueChange = (Function1) third;
            String placeholder = (String) fourth;
            Modifier modifier = (Modifier) first;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return MultiviewPickerKt.recomposeMultiviewPicker(text, onValueChange, placeholder, modifier, flags, composer, changed);
         }
         case 9: {
            String title = (String) second;
            Modifier modifier = (Modifier) first;
            Shape shape = (Shape) third;
            ImageVector icon = (ImageVector) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return MusicScreenKt.recomposeMusicScreen(title, modifier, shape, icon, flags, composer, changed);
         }
         case 10: {
            NewsProvider provider = (NewsProvider) second;
            Integer horizontalPadding = (Integer) third;
            Modifier modifier = (Modifier) first;
            ZeroArgFunction onOpenSettings = (ZeroArgFunction) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return NewsSettingsDialogsKt.recomposeNewsSettingsDialog(provider, horizontalPadding, modifier, onOpenSettings, flags, composer, changed);
         }
         // Reached for kind 11 and any other unlisted value, including negative bytes passed to
         // the general constructor.
         default: {
            String title = (String) first;
            List list = (List) second;
            ZeroArgFunction firstAction = (ZeroArgFunction) third;
            ZeroArgFunction secondAction = (ZeroArgFunction) fourth;
            Composer composer = (Composer) firstArg;
            int changed = (Integer) secondArg;
            return SettingsScreenKt.recomposeSettingsScreen(title, list, firstAction, secondAction, flags, composer, changed);
         }
      }
   }
}
