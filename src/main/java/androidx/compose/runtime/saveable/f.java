/*
 * Casts a saver scope and a state holder and forwards them, in order, to a static helper.
 */
package androidx.compose.runtime.saveable;

import kotlin.jvm.functions.Function2;

public final class f implements Function2 {
    @Override
    public final Object invoke(Object saverScope, Object holder) {
        return SaveableStateHolderImpl.d((SaverScope) saverScope, (SaveableStateHolderImpl) holder);
    }
}
