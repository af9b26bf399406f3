/*
 * Routes the invoke argument, together with a captured holder, to one of two static helpers chosen
 * by the kind byte.
 */
package androidx.compose.runtime;

import kotlin.jvm.functions.Function1;

public final class g implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;

    public g(byte kind, Object holder) {
        this.i = kind;
        this.n = holder;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.i;
        Object holder = this.n;
        switch (kind) {
            case 0:
                return NestedContentMap.a((MovableContentStateReference) holder, (NestedMovableContent) value);
            // Unlike kind 0, this branch passes the argument on without a cast, so any type
            // reaches the helper.
            default:
                return SingleSubscriptionSnapshotFlowManager.b((SingleSubscriptionSnapshotFlowManager) holder, value);
        }
    }
}
