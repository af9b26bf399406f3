/*
 * Produces a float on demand by delegating to one of two top app bar override helpers and passing
 * it the stored scope, with kind choosing the helper.
 */
package unnamed;

import androidx.compose.material3.DefaultSingleRowTopAppBarOverride;
import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride;
import androidx.compose.material3.SingleRowTopAppBarOverrideScope;
import androidx.compose.material3.TwoRowsTopAppBarOverrideScope;
import androidx.compose.material3.internal.FloatProducer;

public final class TopAppBarHeightProducer implements FloatProducer {

    public final byte kind;

    public final Object scope;

    @Override
    public final float invoke() {
        // Kind 0 casts scope to SingleRowTopAppBarOverrideScope, and every other value casts it to
        // TwoRowsTopAppBarOverrideScope, so a scope of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return DefaultSingleRowTopAppBarOverride.f((SingleRowTopAppBarOverrideScope) this.scope);
        }
        return DefaultTwoRowsTopAppBarOverride.h((TwoRowsTopAppBarOverrideScope) this.scope);
    }

    public TopAppBarHeightProducer(byte b, Object obj) {
        this.kind = b;
        this.scope = obj;
    }
}
