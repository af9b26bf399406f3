/*
 * Packs the arguments of one of three composable calls into a Function2, so that the call can be
 * run again later with a Composer. The constructor that runs sets the kind byte, and invoke uses
 * it to pick the call. Kind 0 rebuilds a CardKt.CompactCard call, kind 1 calls
 * LiveTvScreenKt.restartLiveTvScreen, and kind 2 calls SettingsScreenKt.restartSettingsContent.
 * Each constructor writes the same generic fields in its own order, and invoke reads them back
 * with casts, so each constructor and its branch must agree slot for slot.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.tv.material3.CardKt;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambda22 implements Function2 {
    /**
     * Only the constructors set this, to 0, 1 or 2. invoke sends any value other than 0 and 1 to
     * the settings branch.
     */
    public final byte kind;
    /**
     * Generic slots whose meaning depends on kind. For kind 0, first holds the image content,
     * second the subtitle, third the description and fourth the modifier. For kinds 1 and 2 they
     * hold the constructor arguments of the same name. A wrong pairing shows up only as a
     * ClassCastException when invoke runs.
     */
    public final Object first;
    /**
     * action, secondAction and content are typed fields that all three kinds share, and each kind
     * passes them on without a cast.
     */
    public final ZeroArgFunction action;
    public final ZeroArgFunction secondAction;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;
    public final Object eighth;
    public final Object ninth;
    public final Object tenth;
    public final Function2 content;
    public final Object second;
    public final Object eleventh;

    /**
     * Each constructor stores its three flag words exactly as given. Only kind 0 changes the first
     * two before passing them on.
     */
    public final int changedFlags;
    public final int extraChangedFlags;
    public final int defaultFlags;

    /**
     * Kind 0 constructor. The card's shape, colour, scale, border and glow specs go into fifth to
     * ninth, the brush into tenth and the interaction source into eleventh.
     */
    public ComposeLambda22(ZeroArgFunction action, Function3 imageContent, Function2 content, Modifier modifier, ZeroArgFunction secondAction, Function2 subtitle, Function2 description, CardShapeSpec shape, CardColorSpec colors, CardScaleSpec scale, CardBorderSpec border, CardGlowSpec glow, Brush brush, MutableInteractionSource interactionSource, int changedFlags, int extraChangedFlags, int defaultFlags) {
        this.kind = (byte) 0;
        this.action = action;
        this.first = imageContent;
        this.content = content;
        this.fourth = modifier;
        this.secondAction = secondAction;
        this.second = subtitle;
        this.third = description;
        this.fifth = shape;
        this.sixth = colors;
        this.seventh = scale;
        this.eighth = border;
        this.ninth = glow;
        this.tenth = brush;
        this.eleventh = interactionSource;
        this.changedFlags = changedFlags;
        this.extraChangedFlags = extraChangedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Same as calling the kind 1 constructor directly: it adds no checks or defaults.
     */
    public static ComposeLambda22 create(TvViewModel model, Profile profile, String third, String fourth, Function1 fifth, ZeroArgFunction action, ZeroArgFunction secondAction, ZeroArgFunction sixth, ZeroArgFunction seventh, ZeroArgFunction eighth, Function2 content, ZeroArgFunction ninth, Function1 tenth, ZeroArgFunction eleventh, int changedFlags, int extraChangedFlags, int defaultFlags) {
        return new ComposeLambda22(model, profile, third, fourth, fifth, action, secondAction, sixth, seventh, eighth, content, ninth, tenth, eleventh, changedFlags, extraChangedFlags, defaultFlags);
    }

    /**
     * The first argument must be a Composer. Kind 0 ignores the second argument, while kinds 1 and
     * 2 unbox it as an Integer.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Function3 imageContent = (Function3) this.first;
                Modifier modifier = (Modifier) this.fourth;
                Function2 subtitle = (Function2) this.second;
                Function2 description = (Function2) this.third;
                CardShapeSpec shape = (CardShapeSpec) this.fifth;
                CardColorSpec colors = (CardColorSpec) this.sixth;
                CardScaleSpec scale = (CardScaleSpec) this.seventh;
                CardBorderSpec border = (CardBorderSpec) this.eighth;
                CardGlowSpec glow = (CardGlowSpec) this.ninth;
                Brush brush = (Brush) this.tenth;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.eleventh;
                Composer composer = (Composer) obj;
                // Bit 0 is forced on in the first flags word only, so a stored 6 becomes 7 before
                // updateChangedFlags runs. The second word goes through updateChangedFlags
                // unchanged, and defaultFlags skips it entirely.
                int updatedChanged = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                int updatedExtraChanged = RecomposeScopeImplKt.updateChangedFlags(this.extraChangedFlags);
                CardKt.CompactCard(
                        this.action, imageContent, this.content, modifier, this.secondAction, subtitle, description, shape, colors, scale, border, glow, brush, interactionSource, composer,
                        updatedChanged,
                        updatedExtraChanged,
                        this.defaultFlags);
                // Kind 0 drops whatever CompactCard produces and always returns the shared Unit
                // value.
                return UnitValue.INSTANCE;
            }
            case 1: {
                TvViewModel model = (TvViewModel) this.first;
                Profile profile = (Profile) this.second;
                String thirdValue = (String) this.third;
                String fourthValue = (String) this.fourth;
                Function1 fifthValue = (Function1) this.fifth;
                ZeroArgFunction sixthValue = (ZeroArgFunction) this.sixth;
                ZeroArgFunction seventhValue = (ZeroArgFunction) this.seventh;
                ZeroArgFunction eighthValue = (ZeroArgFunction) this.eighth;
                ZeroArgFunction ninthValue = (ZeroArgFunction) this.ninth;
                Function1 tenthValue = (Function1) this.tenth;
                ZeroArgFunction eleventhValue = (ZeroArgFunction) this.eleventh;
                Composer composer = (Composer) obj;
                // A null second argument throws a NullPointerException here during unboxing.
                int intValue = (Integer) obj2;
                // Kind 1 returns whatever restartLiveTvScreen returns. It passes the three stored
                // flag words unchanged, with the Composer and the unboxed int last.
                return LiveTvScreenKt.restartLiveTvScreen(model, profile, thirdValue, fourthValue, fifthValue, this.action, this.secondAction, sixthValue, seventhValue, eighthValue, this.content, ninthValue, tenthValue, eleventhValue, this.changedFlags, this.extraChangedFlags, this.defaultFlags, composer, intValue);
            }
            // Any kind other than 0 or 1 lands here. third to tenth and eleventh are all cast to
            // ZeroArgFunction, so a kind 2 instance must hold those types in these slots.
            default: {
                SettingsUiState settingsUiState = (SettingsUiState) this.first;
                ZeroArgFunction thirdValue = (ZeroArgFunction) this.third;
                ZeroArgFunction fourthValue = (ZeroArgFunction) this.fourth;
                ZeroArgFunction fifthValue = (ZeroArgFunction) this.fifth;
                ZeroArgFunction sixthValue = (ZeroArgFunction) this.sixth;
                ZeroArgFunction seventhValue = (ZeroArgFunction) this.seventh;
                ZeroArgFunction eighthValue = (ZeroArgFunction) this.eighth;
                ZeroArgFunction ninthValue = (ZeroArgFunction) this.ninth;
                ZeroArgFunction tenthValue = (ZeroArgFunction) this.tenth;
                Function2 secondValue = (Function2) this.second;
                ZeroArgFunction eleventhValue = (ZeroArgFunction) this.eleventh;
                Composer composer = (Composer) obj;
                // This unboxing also throws a NullPointerException when the second argument is
                // null.
                int intValue = (Integer) obj2;
                return SettingsScreenKt.restartSettingsContent(settingsUiState, this.action, this.secondAction, thirdValue, fourthValue, fifthValue, sixthValue, seventhValue, eighthValue, ninthValue, tenthValue, this.content, secondValue, eleventhValue, this.changedFlags, this.extraChangedFlags, this.defaultFlags, composer, intValue);
            }
        }
    }

    /**
     * Kind 2 constructor. It puts the settings state in first, eight ZeroArgFunction values in
     * third to tenth, and a second Function2 in the second slot.
     */
    public ComposeLambda22(SettingsUiState settingsUiState, ZeroArgFunction action, ZeroArgFunction secondAction, ZeroArgFunction third, ZeroArgFunction fourth, ZeroArgFunction fifth, ZeroArgFunction sixth, ZeroArgFunction seventh, ZeroArgFunction eighth, ZeroArgFunction ninth, ZeroArgFunction tenth, Function2 content, Function2 second, ZeroArgFunction eleventh, int changedFlags, int extraChangedFlags, int defaultFlags) {
        this.kind = (byte) 2;
        this.first = settingsUiState;
        this.action = action;
        this.secondAction = secondAction;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.ninth = ninth;
        this.tenth = tenth;
        this.content = content;
        this.second = second;
        this.eleventh = eleventh;
        this.changedFlags = changedFlags;
        this.extraChangedFlags = extraChangedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Kind 1 constructor, also reached through create. It puts the view model in first, the
     * profile in second, two strings in third and fourth, and Function1 values in fifth and tenth.
     */
    public ComposeLambda22(TvViewModel tvViewModel, Profile profile, String third, String fourth, Function1 fifth, ZeroArgFunction action, ZeroArgFunction secondAction, ZeroArgFunction sixth, ZeroArgFunction seventh, ZeroArgFunction eighth, Function2 content, ZeroArgFunction ninth, Function1 tenth, ZeroArgFunction eleventh, int changedFlags, int extraChangedFlags, int defaultFlags) {
        this.kind = (byte) 1;
        this.first = tvViewModel;
        this.second = profile;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.action = action;
        this.secondAction = secondAction;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.content = content;
        this.ninth = ninth;
        this.tenth = tenth;
        this.eleventh = eleventh;
        this.changedFlags = changedFlags;
        this.extraChangedFlags = extraChangedFlags;
        this.defaultFlags = defaultFlags;
    }
}
