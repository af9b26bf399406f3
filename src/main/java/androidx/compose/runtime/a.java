/*
 * Returns one static helper's result on every call, capturing no state.
 */
package androidx.compose.runtime;

import unnamed.ZeroArgFunction;

public final class a implements ZeroArgFunction {
    @Override
    public final Object invoke() {
        return ActualAndroid_androidKt__MonotonicFrameClock_androidKt.a();
    }
}
