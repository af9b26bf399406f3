/*
 * A Function2 that takes a Composer and a boxed int and forwards them, with the stored modifier
 * and flags, to BoxKt.a for kind 0 or to TimePickerKt.k for any other kind.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class DelegatingFunction2 implements Function2 {
    public final byte kind;
    public final Modifier modifier;
    public final int changedFlags;

    public DelegatingFunction2(Modifier modifier, int changedFlags, byte kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte kind = this.kind;
        Composer composer = (Composer) obj;
        // The second argument must be a non-null Integer; unboxing null throws
        // NullPointerException.
        int intValue = (Integer) obj2;
        switch (kind) {
            case 0:
                return BoxKt.a(this.modifier, this.changedFlags, composer, intValue);
            default:
                return TimePickerKt.k(this.modifier, this.changedFlags, composer, intValue);
        }
    }
}
