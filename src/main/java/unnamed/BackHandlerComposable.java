/*
 * Wraps a call to a Compose back-handler composable as a two-argument function of a Composer and
 * an int, so it can be run again later with the same captured arguments. The kind byte picks the
 * target: 0 calls BackHandler, and any other value calls PredictiveBackHandler. In each case
 * onBack is cast to the callback type that variant expects.
 */
package unnamed;

import androidx.activity.compose.BackHandlerKt;
import androidx.activity.compose.PredictiveBackHandlerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function2;

public final class BackHandlerComposable extends AbstractLambda implements Function2 {
    public final byte kind;
    public final ClickAction2 onBack;
    public final boolean enabled;
    public final int changed;
    public final int defaults;

    public BackHandlerComposable(boolean z, ClickAction2 function0, int i, int i2, byte b) {
        super(2);
        this.kind = b;
        this.enabled = z;
        this.onBack = function0;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        switch (this.kind) {
            case 0:
                ((Number) obj2).intValue();
                // Sets the lowest bit of the captured changed flags before updateChangedFlags. The
                // defaults mask is passed on as it was captured.
                BackHandlerKt.BackHandler(this.enabled, (ZeroArgFunction) this.onBack, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return UnitValue.INSTANCE;
            default:
                ((Number) obj2).intValue();
                PredictiveBackHandlerKt.PredictiveBackHandler(this.enabled, (Function2) this.onBack, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return UnitValue.INSTANCE;
        }
    }
}
