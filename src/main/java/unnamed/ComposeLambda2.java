/*
 * Captures the arguments of one of two composable calls so they can run later as a two-argument
 * function that receives a Composer and an Integer. The kind byte is fixed by the constructor
 * used: kind 1 forwards to SportsHubKt.SportsRail2, and kind 0 forwards to DateInputKt.e. Shared
 * fields hold values of different meaning for each kind; most are typed Object and cast back
 * inside invoke. Each constructor's field mapping must stay in step with the argument order in
 * invoke.
 */
package unnamed;

import androidx.compose.material3.DateInputKt;
import androidx.compose.material3.DateInputValidator;
import androidx.compose.material3.DatePickerColors;
import androidx.compose.material3.internal.CalendarModel;
import androidx.compose.material3.internal.DateInputFormat;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

final public class ComposeLambda2 implements Function2 {
    /**
     * Set only by the constructors, to 1 for the rail overload and 0 for the other; invoke treats
     * any value other than 1 like 0.
     */
    final public byte kind;
    /**
     * Untyped slots whose contents depend on kind: for example, captured2 holds the rail items
     * list for kind 1 but the CalendarModel for kind 0.
     */
    final public Object captured1, captured2, captured3, captured4, captured5, captured6, captured8;
    /**
     * Typed Serializable because it holds the String railKey for kind 1 and the Locale for kind 0,
     * and both types are Serializable.
     */
    final public Serializable captured7;
    final public Modifier modifier;
    /**
     * Carries swipeGestureMode for kind 1 and yearRange for kind 0.
     */
    final public int flags;
    final public Function1 callback;
    final public FocusRequester focusRequester;
    /**
     * rows and columns hold itemSpacingDp and railItemWidthDp for kind 1, and tvFocusedDateDay and
     * tvFocusedDateMonth for kind 0.
     */
    final public int rows;
    final public int columns;

    /**
     * Rail overload: each argument goes into the slot that case 1 of invoke reads back, in the
     * same order it was received.
     */
    public ComposeLambda2(String title, List items, List channels,
                   FocusRequester firstItemFocusRequester, UiCallback onMovie,
                   Function1 onChannel, UiCallback onSeeAll,
                   UiCallback onNavigateLeft, String railKey, Modifier modifier, UiCallback onNavigateUp,
                   int swipeGestureMode, int itemSpacingDp, int railItemWidthDp) {
        kind = 1;
        captured1 = title;
        captured2 = items;
        captured3 = channels;
        focusRequester = firstItemFocusRequester;
        captured4 = onMovie;
        callback = onChannel;
        captured5 = onSeeAll;
        captured6 = onNavigateLeft;
        captured7 = railKey;

        this.modifier = modifier;
        captured8 = onNavigateUp;
        flags = swipeGestureMode;

        rows = itemSpacingDp;
        columns = railItemWidthDp;
    }

    /**
     * Here modifier is the first parameter, and yearRange is kept in flags rather than in a
     * captured slot.
     */
    public ComposeLambda2(Modifier modifier, Long initialSelectedDateMillis,
                   Function1 onSelectedDateChange, CalendarModel calendarModel,
                   Function2 showModeToggle, Function2 dateFormatter,
                   int yearRange, DateInputValidator dateValidator,
                   DateInputFormat dateInputFormat, Locale datePickerLocale,
                   DatePickerColors colors, FocusRequester textFieldFocusRequester,
                   int tvFocusedDateDay, int tvFocusedDateMonth) {
        kind = 0;
        captured1 = initialSelectedDateMillis;
        captured2 = calendarModel;
        captured3 = showModeToggle;
        captured4 = dateFormatter;
        captured5 = dateValidator;
        captured6 = dateInputFormat;
        captured7 = datePickerLocale;
        captured8 = colors;
        this.modifier = modifier;
        callback = onSelectedDateChange;
        flags = yearRange;

        this.focusRequester = textFieldFocusRequester;
        rows = tvFocusedDateDay;
        columns = tvFocusedDateMonth;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The default label shares case 0's body, so any kind other than 1 runs the DateInputKt
        // call.
        switch (kind) {
            case 0:
            default:
                return DateInputKt.e(
                        modifier,
                        (Long) captured1,
                        callback,
                        (CalendarModel) captured2,
                        (Function2) captured3,
                        (Function2) captured4,
                        flags,
                        (DateInputValidator) captured5,
                        (DateInputFormat) captured6,
                        (Locale) captured7,
                        (DatePickerColors) captured8,
                        focusRequester,
                        rows,
                        columns,
                        (Composer) p1,
                        (Integer) p2);
            case 1:
                return SportsHubKt.SportsRail2(
                        (String) captured1,
                        (List) captured2,
                        (List) captured3,
                        focusRequester,
                        (UiCallback) captured4,
                        callback,
                        (UiCallback) captured5,
                        (UiCallback) captured6,
                        (String) captured7,
                        modifier,
                        (UiCallback) captured8,
                        flags,
                        rows,
                        columns,
                        (Composer) p1,
                        (Integer) p2);
        }
    }
}
