/*
 * Wraps three heights in a zero-argument function whose kind byte picks the call. Kind 0 returns
 * AppBarKt.heightOffsetLambda and any other kind returns heightFractionLambda, each given the
 * minimum, maximum and current height in that order.
 */
package unnamed;

import androidx.compose.material3.AppBarKt;

public final class AppBarLambda implements ZeroArgFunction {
    public final byte kind;
    public final float minHeight;
    public final float maxHeight;
    public final float currentHeight;

    public AppBarLambda(float minHeight, float maxHeight, float currentHeight, byte b) {
        this.kind = b;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.currentHeight = currentHeight;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AppBarKt.heightOffsetLambda(this.minHeight, this.maxHeight, this.currentHeight);
            default:
                return AppBarKt.heightFractionLambda(this.minHeight, this.maxHeight, this.currentHeight);
        }
    }
}
