/*
 * Adapts a two-argument callback, taking a changed set and a snapshot, to one of three static
 * helpers. The kind byte chooses the helper and how the captured target is cast.
 */
package androidx.compose.runtime;

import androidx.compose.runtime.snapshots.Snapshot;

import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class f implements Function2 {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;

    public f(byte kind, Object target) {
        this.i = kind;
        this.n = target;
    }

    @Override
    public final Object invoke(Object changed, Object snapshot) {
        byte kind = this.i;
        Object target = this.n;
        switch (kind) {
            case 0:
                return MultiSubscriptionSnapshotFlowManager.b((MultiSubscriptionSnapshotFlowManager) target, (Set) changed,
                        (Snapshot) snapshot);
            case 1:
                return Recomposer$recompositionRunner$2.b((Recomposer) target, (Set) changed, (Snapshot) snapshot);
            default:
                return SingleSubscriptionSnapshotFlowManager.a((SingleSubscriptionSnapshotFlowManager) target, (Set) changed,
                        (Snapshot) snapshot);
        }
    }
}
