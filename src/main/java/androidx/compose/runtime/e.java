/*
 * Two constructors build two different callbacks in one class. Each constructor sets the kind byte
 * itself, so the branch invoke takes follows from which constructor was called.
 */
package androidx.compose.runtime;

import java.util.Set;

import kotlin.jvm.functions.Function1;

import unnamed.FlowSubscription;

public final class e implements Function1 {
    // Selects which lambda body invoke runs; set by the chosen constructor.
    public final byte i;
    public final MultiSubscriptionSnapshotFlowManager n;
    /**
     * Holds a FlowSubscription for kind 0 and a Set for kind 1.
     */
    public final Object x;

    public e(MultiSubscriptionSnapshotFlowManager manager, FlowSubscription value) {
        i = 0;
        this.n = manager;
        this.x = value;
    }

    @Override
    public final Object invoke(Object item) {
        byte kind = this.i;
        MultiSubscriptionSnapshotFlowManager manager = this.n;
        Object value = this.x;
        switch (kind) {
            case 0:
                return MultiSubscriptionSnapshotFlowManager.a(manager, (FlowSubscription) value, item);
            // Kind 1 passes the set first and the manager second, reversing the order used by kind
            // 0.
            default:
                return MultiSubscriptionSnapshotFlowManager.c((Set) value, manager, item);
        }
    }

    public e(Set value, MultiSubscriptionSnapshotFlowManager manager) {
        i = 1;
        this.x = value;
        this.n = manager;
    }
}
