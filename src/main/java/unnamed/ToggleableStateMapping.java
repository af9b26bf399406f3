/*
 * Builds a table from ToggleableState ordinals to switch case numbers: On maps to 1, Off to 2 and
 * Indeterminate to 3.
 */
package unnamed;

import androidx.compose.ui.state.ToggleableState;

public abstract class ToggleableStateMapping {
    public static final int[] $SwitchMap$androidx$compose$ui$state$ToggleableState;

    static {
        int[] is = new int[ToggleableState.values().length];
        // Each store catches NoSuchFieldError, so a missing constant leaves its slot at 0 and
        // class initialization still succeeds.
        try {
            is[ToggleableState.On.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[ToggleableState.Off.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[ToggleableState.Indeterminate.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$compose$ui$state$ToggleableState = is;
    }
}
