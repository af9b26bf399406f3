/*
 * Two-argument Compose lambda, called with a Composer and a changed-flags integer, that stores up
 * to ten captured values in generically typed fields. By kind it forwards them to one of three
 * composables. Kinds 0 and 1 render the landscape hero deck content or the deck row. Kind 2
 * renders the time-picker text field. The fields are named for the deck use, so under kind 2 they
 * hold unrelated values that invoke casts back to their real types.
 */
package unnamed;

import androidx.compose.foundation.text.KeyboardActions;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.material3.TimePickerColors;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.material3.TimePickerState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.input.TextFieldValue;

import com.zenvaria.tv.ui.components.LandscapeDeckLayout;
import com.zenvaria.tv.ui.screens.home.LandscapeHomeHeroKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchingLambda2 implements Function2 {

    public final byte kind;
    public final Object landscapeItems;
    public final Object deckLayout;
    public final Object watchProgress;
    public final Object secondaryMap;
    public final Function1 originalOnKeyEvent;
    public final int initialPosition;
    public final Object clickableState;
    public final Modifier enableClick;
    public final int enableLongClick;
    public final int focusedSeasonIndex;

    /**
     * Constructor for the deck kinds. kind should be 0 or 1 here, because any other value sends
     * invoke to the time-picker branch, whose casts fit only the values stored by the second
     * constructor.
     */
    public DispatchingLambda2(List list, LandscapeDeckLayout landscapeDeckLayout, Map map, Map map2, Function1 function1, int i, Function1 function12, Modifier modifier, int i2, int i3, byte kind) {
        this.kind = kind;
        this.landscapeItems = list;
        this.deckLayout = landscapeDeckLayout;
        this.watchProgress = map;
        this.secondaryMap = map2;
        this.originalOnKeyEvent = function1;
        this.initialPosition = i;
        this.clickableState = function12;
        this.enableClick = modifier;
        this.enableLongClick = i2;
        this.focusedSeasonIndex = i3;
    }

    /**
     * Fixes kind to 2 and reuses the deck-named fields: landscapeItems holds the TextFieldValue,
     * deckLayout the TimePickerState, watchProgress the keyboard options, secondaryMap the
     * keyboard actions and clickableState the picker colors. The Modifier and the two trailing
     * ints go in enableClick, enableLongClick and focusedSeasonIndex.
     */
    public DispatchingLambda2(Modifier modifier, TextFieldValue textFieldValue, Function1 function1, TimePickerState timePickerState, int i, KeyboardOptions keyboardOptions, KeyboardActions keyboardActions, TimePickerColors timePickerColors, int i2, int i3) {
        this.kind = (byte) 2;
        this.enableClick = modifier;
        this.landscapeItems = textFieldValue;
        this.originalOnKeyEvent = function1;
        this.deckLayout = timePickerState;
        this.initialPosition = i;
        this.watchProgress = keyboardOptions;
        this.secondaryMap = keyboardActions;
        this.clickableState = timePickerColors;
        this.enableLongClick = i2;
        this.focusedSeasonIndex = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        switch (b) {
            case 0:
                // In every branch obj is the Composer and obj2 the boxed changed-flags integer.
                // Kinds 0 and 1 pass the same ten captured values, so the two deck functions
                // differ only in the function called.
                return LandscapeHomeHeroKt.landscapeHeroDeckContent((List) this.landscapeItems, (LandscapeDeckLayout) this.deckLayout, (Map) this.watchProgress, (Map) this.secondaryMap, this.originalOnKeyEvent, this.initialPosition, (Function1) this.clickableState, this.enableClick, this.enableLongClick, this.focusedSeasonIndex, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return LandscapeHomeHeroKt.landscapeHeroDeckRow((List) this.landscapeItems, (LandscapeDeckLayout) this.deckLayout, (Map) this.watchProgress, (Map) this.secondaryMap, this.originalOnKeyEvent, this.initialPosition, (Function1) this.clickableState, this.enableClick, this.enableLongClick, this.focusedSeasonIndex, (Composer) obj, ((Integer) obj2).intValue());
            // Every kind above 1 lands here, and the casts match only the field layout set by the
            // second constructor.
            default:
                return TimePickerKt.C(this.enableClick, (TextFieldValue) this.landscapeItems, this.originalOnKeyEvent, (TimePickerState) this.deckLayout, this.initialPosition, (KeyboardOptions) this.watchProgress, (KeyboardActions) this.secondaryMap, (TimePickerColors) this.clickableState, this.enableLongClick, this.focusedSeasonIndex, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
