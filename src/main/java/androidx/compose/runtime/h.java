/*
 * Casts its argument to NextFrameEndAwaiter and hands it to one static helper.
 */
package androidx.compose.runtime;

import kotlin.jvm.functions.Function1;

public final class h implements Function1 {
    @Override
    public final Object invoke(Object value) {
        return NextFrameEndCallbackQueue.b((NextFrameEndCallbackQueue.NextFrameEndAwaiter) value);
    }
}
