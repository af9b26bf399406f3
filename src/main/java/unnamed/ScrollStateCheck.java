/*
 * Wraps a ScrollState in a no-argument function that returns one of two of its boolean checks,
 * boxed, chosen by a kind byte.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;

public final class ScrollStateCheck implements NoArgFunction {
    public final byte kind;
    public final ScrollState value;

    public ScrollStateCheck(ScrollState scrollState, byte b) {
        this.kind = b;
        this.value = scrollState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // kind 0 uses ScrollState.c; every other kind value uses ScrollState.a.
                return Boolean.valueOf(ScrollState.c(this.value));
            default:
                return Boolean.valueOf(ScrollState.a(this.value));
        }
    }
}
