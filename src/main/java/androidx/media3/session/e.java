/*
 * Guava Function that turns a Bundle into an object by handing a stored int and the Bundle to one
 * of five static helpers, three on ConnectionState and two on MediaControllerStub, chosen by a
 * type byte.
 */
package androidx.media3.session;

import android.os.Bundle;

import com.google.common.base.Function;

public final class e implements Function {

    public final byte a;

    public final int b;

    public e(int value, byte type) {
        this.a = type;
        this.b = value;
    }

    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return ConnectionState.a(this.b, (Bundle) obj);
            case 1:
                return ConnectionState.b(this.b, (Bundle) obj);
            case 2:
                return ConnectionState.c(this.b, (Bundle) obj);
            case 3:
                return MediaControllerStub.w0(this.b, (Bundle) obj);
            // Every type other than 0 to 3 maps to t0.
            default:
                return MediaControllerStub.t0(this.b, (Bundle) obj);
        }
    }
}
