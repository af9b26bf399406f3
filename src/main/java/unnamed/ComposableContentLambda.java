/*
 * Packs the arguments of three different composable calls into one Function2 object, so one class
 * can stand in as content for any of them. A constructor stores the values. Later, invoke receives
 * the Composer and an Integer flags value and switches on kind. It casts each stored field back to
 * the type its target expects and returns that target's result. All fields are final, so an
 * instance repeats the same call with the same captured references every time it is invoked.
 */
package unnamed;

import androidx.compose.foundation.OverscrollEffect;
import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.grid.LazyGridKt;
import androidx.compose.foundation.lazy.grid.LazyGridSlotsProvider;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.details.MobileDetailsActionsKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One Function2 (composer, flags) shared by several composable calls; {@code kind}
 * selects the target call and how the captured values are cast.
 */
public final class ComposableContentLambda implements Function2 {
    /**
     * Selects the target in invoke: 0 goes to LazyGridKt.a, 1 goes to invokeMobileDetailsActions,
     * and every other value goes to tvActionsRow.
     */
    public final byte kind;
    /**
     * The Object fields hold different types per kind. For example, second is a LazyGridState for
     * kind 0, an ImageVector for kind 1 and a ContentSlot otherwise, so a value stored under the
     * wrong kind fails only at the cast in invoke.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Object fifth;
    public final boolean thirdFlag;
    public final Object sixth;
    public final Object seventh;
    public final Object eighth;
    public final Object action;
    /**
     * The three ints go unchanged into the last arguments before the composer and flags, in the
     * same order for every kind.
     */
    public final int firstInt;
    public final int secondInt;
    public final int thirdInt;

    /**
     * Stores values for kind 1 and the default branch, with kind taken from the caller. Because
     * first is declared a String here, kind 0 cannot be built this way: its Modifier cast would
     * throw ClassCastException. Second and third are untyped, but kind 1 needs an ImageVector and
     * a String in them, and the default branch needs ContentSlot values.
     */
    public ComposableContentLambda(String first, boolean firstFlag, boolean secondFlag, boolean thirdFlag, Object second, Object third, ContentSlot fourth, ContentSlot fifth, ContentSlot sixth, ContentSlot seventh, ContentSlot eighth, ContentSlot action, int firstInt, int secondInt, int thirdInt, byte kind) {
        this.kind = kind;
        this.first = first;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.action = action;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.thirdInt = thirdInt;
    }

    @Override
    public Object invoke(final Object p2, final Object p3) {
        switch (kind) {
            case 0:
                {
                    // Here the three flags sit between object fields (after fourth and after
                    // fifth), unlike kind 1 and the default branch, where all three flags follow
                    // first.
                    return LazyGridKt.a((Modifier) this.first, (LazyGridState) this.second, (LazyGridSlotsProvider) this.third, (PaddingValues) this.fourth, this.firstFlag, this.secondFlag, (FlingBehavior) this.fifth, this.thirdFlag, (OverscrollEffect) this.sixth, (Arrangement.Vertical) this.seventh, (Arrangement.Horizontal) this.eighth, (Function1) this.action, this.firstInt, this.secondInt, this.thirdInt, (Composer) p2, ((Integer) p3).intValue());
                }

            case 1:
                {
                    return MobileDetailsActionsKt.invokeMobileDetailsActions((String) this.first, this.firstFlag, this.secondFlag, this.thirdFlag, (ImageVector) this.second, (String) this.third, (ContentSlot) this.fourth, (ContentSlot) this.fifth, (ContentSlot) this.sixth, (ContentSlot) this.seventh, (ContentSlot) this.eighth, (ContentSlot) this.action, this.firstInt, this.secondInt, this.thirdInt, (Composer) p2, ((Integer) p3).intValue());
                }

            default:
                {
                    // Reached for every kind except 0 and 1. All object slots after first are cast
                    // to ContentSlot, so second and third must not hold the ImageVector and String
                    // that kind 1 uses.
                    return TvScreenKt.tvActionsRow((String) this.first, this.firstFlag, this.secondFlag, this.thirdFlag, (ContentSlot) this.second, (ContentSlot) this.third, (ContentSlot) this.fourth, (ContentSlot) this.fifth, (ContentSlot) this.sixth, (ContentSlot) this.seventh, (ContentSlot) this.eighth, (ContentSlot) this.action, this.firstInt, this.secondInt, this.thirdInt, (Composer) p2, ((Integer) p3).intValue());
                }
        }
    }

    /**
     * Fixes kind at 0 and takes typed parameters in the order LazyGridKt.a receives them, so every
     * cast in case 0 matches by construction.
     */
    public ComposableContentLambda(Modifier first, LazyGridState second, LazyGridSlotsProvider third, PaddingValues fourth, boolean firstFlag, boolean secondFlag, FlingBehavior fifth, boolean thirdFlag, OverscrollEffect sixth, Arrangement.Vertical seventh, Arrangement.Horizontal eighth, Function1 action, int firstInt, int secondInt, int thirdInt) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.fifth = fifth;
        this.thirdFlag = thirdFlag;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.action = action;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.thirdInt = thirdInt;
    }
}
