/*
 * A float producer that picks one of two static sources by kind on each call: 0 calls
 * DefaultTwoRowsTopAppBarOverride.e and any other kind calls NavigationDrawerKt.i, with nothing
 * cached.
 */
package unnamed;

import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.internal.FloatProducer;

public final class FloatSupplier implements FloatProducer {
    public final byte kind;

    public FloatSupplier(byte kind) {
        this.kind = kind;
    }

    @Override
    public final float invoke() {
        switch (kind) {
            case 0:
                return DefaultTwoRowsTopAppBarOverride.e();
            default:
                return NavigationDrawerKt.i();
        }
    }
}
