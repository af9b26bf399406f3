/*
 * Defers a call as a Runnable. It captures an IntConsumer and an int, and run passes both to one
 * of two static helpers picked by the kind byte.
 */
package androidx.compose.foundation.text.input.internal;

import java.util.function.IntConsumer;

public final class d implements Runnable {
    // Selects which lambda body run executes.
    public final byte i;
    public final IntConsumer n;
    public final int x;

    public d(IntConsumer consumer, int value, byte kind) {
        this.i = kind;
        this.n = consumer;
        this.x = value;
    }

    @Override
    public final void run() {
        byte kind = this.i;
        int value = this.x;
        IntConsumer consumer = this.n;
        switch (kind) {
            case 0:
                Api34LegacyPerformHandwritingGestureImpl.a(consumer, value);
                return;
            // Every kind other than 0 uses this helper.
            default:
                Api34PerformHandwritingGestureImpl.a(consumer, value);
                return;
        }
    }
}
