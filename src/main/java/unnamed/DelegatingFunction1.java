/*
 * One Function1 class serving two callers, selected by kind. Kind 0 casts target to Brush, state
 * to DrawStyle and the argument to ContentDrawScope, then calls BorderKt.a with the two longs. Any
 * other kind calls MobilePlayerPanelsKt.handlePositionChange. Field types must match the kind, or
 * the casts throw ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.BorderKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawStyle;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;

import kotlin.jvm.functions.Function1;

public final class DelegatingFunction1 implements Function1 {
    public final byte kind;
    public final Object target;
    public final long valueA;
    public final long valueB;
    public final Object state;

    public DelegatingFunction1(Object target, long valueA, long valueB, Object state, byte kind) {
        this.kind = kind;
        this.target = target;
        this.valueA = valueA;
        this.valueB = valueB;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Brush brush = (Brush) this.target;
                DrawStyle style = (DrawStyle) this.state;
                ContentDrawScope drawWithContent = (ContentDrawScope) obj;
                return BorderKt.a(brush, this.valueA, this.valueB, style, drawWithContent);
            default:
                // Here target must be a Function1 and state a MutableState, and the argument must
                // be a Long; a null argument fails when it is unboxed.
                return MobilePlayerPanelsKt.handlePositionChange((Function1) this.target, this.valueA, this.valueB, (MutableState) this.state, ((Long) obj).longValue());
        }
    }
}
