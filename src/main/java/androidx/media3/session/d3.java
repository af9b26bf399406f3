/*
 * Wraps an int and a type byte as a Consumer that, on accept, passes the int and the received
 * object, cast to PlayerWrapper, to one of four static MediaSessionStub methods.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class d3 implements Consumer {

    public final byte a;

    /**
     * Forwarded as the first argument in every branch.
     */
    public final int b;

    public d3(int value, byte type) {
        this.a = type;
        this.b = value;
    }

    /**
     * The accepted object must be a PlayerWrapper, or the cast throws ClassCastException.
     */
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaSessionStub.d1(this.b, (PlayerWrapper) obj);
                return;
            case 1:
                MediaSessionStub.R0(this.b, (PlayerWrapper) obj);
                return;
            case 2:
                MediaSessionStub.q1(this.b, (PlayerWrapper) obj);
                return;
            // Reached by every type outside 0 to 2.
            default:
                MediaSessionStub.J0(this.b, (PlayerWrapper) obj);
                return;
        }
    }
}
