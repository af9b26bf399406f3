/*
 * A Function2 whose invoke calls ReportDrawn with the Composer it is given and the flags stored at
 * construction, then returns UnitResult.INSTANCE.
 */
package unnamed;

import androidx.activity.compose.ReportDrawnKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function2;

public final class ReportDrawnComposable extends AbstractLambda implements Function2 {
    public final int flags;

    public ReportDrawnComposable(int flags) {
        super(2);
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The int argument is unboxed and ignored; the stored flags get their lowest bit set
        // before updateChangedFlags, so flags 4 becomes 5.
        ReportDrawnKt.ReportDrawn(composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
        return UnitResult.INSTANCE;
    }
}
