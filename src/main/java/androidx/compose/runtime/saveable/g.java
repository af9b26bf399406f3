/*
 * Casts its argument to Map and forwards it to one static helper.
 */
package androidx.compose.runtime.saveable;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class g implements Function1 {
    @Override
    public final Object invoke(Object map) {
        return SaveableStateHolderImpl.a((Map) map);
    }
}
