/*
 * Wraps an animated Compose State and a long argument into a one-argument function for
 * graphics-layer or draw modifiers. When called, it forwards the scope it receives to one of four
 * drawing routines, chosen by kind.
 */
package unnamed;

import androidx.compose.material3.ModalBottomSheetKt;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.zenvaria.tv.ui.components.PremiumEffectsKt;
import com.zenvaria.tv.ui.skin.ArvioFocusKt;

import kotlin.jvm.functions.Function1;

public final class AnimatedStateLambda implements Function1 {
    public final State animatedState;
    public final byte kind;
    public final long arg;

    /**
     * Fixes kind 0, so invoke sends the scope to the focus graphics-layer routine. The other
     * constructor lets the caller choose the kind.
     */
    public AnimatedStateLambda(State state, long arg) {
        this.kind = 0;
        this.animatedState = state;
        this.arg = arg;
    }

    public AnimatedStateLambda(long arg, State state, byte kind) {
        this.kind = kind;
        this.arg = arg;
        this.animatedState = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        switch (this.kind) {
            case 0:
                // The scope arrives as Object and is cast to the type the chosen routine expects.
                // A GraphicsLayerScope is needed here, and a DrawScope in every other branch; any
                // other object throws ClassCastException.
                return ArvioFocusKt.applyFocusGraphicsLayer(this.animatedState, this.arg, (GraphicsLayerScope) scope);
            case 1:
                return ModalBottomSheetKt.e(this.arg, this.animatedState, (DrawScope) scope);
            case 2:
                return PremiumEffectsKt.drawPremiumEffect(this.arg, this.animatedState, (DrawScope) scope);
            // Any kind other than 0, 1 or 2 lands here, so an unexpected kind draws through the
            // navigation-rail routine instead of failing.
            default:
                return WideNavigationRailKt.k(this.arg, this.animatedState, (DrawScope) scope);
        }
    }
}
