/*
 * Consumer that passes two stored ints and the accepted PlayerWrapper to MediaSessionStub.y0 for
 * type 0 or to r0 for any other type.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class h3 implements Consumer {

    public final byte a;

    public final int b;

    public final int c;

    public h3(byte type, int first, int second) {
        this.a = type;
        // b and c reach the target in constructor order, first then second.
        this.b = first;
        this.c = second;
    }

    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaSessionStub.y0(this.b, this.c, (PlayerWrapper) obj);
                return;
            default:
                MediaSessionStub.r0(this.b, this.c, (PlayerWrapper) obj);
                return;
        }
    }
}
