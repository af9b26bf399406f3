/*
 * Runnable that, when run, passes its MediaControllerImplLegacy to c for type 0 and to m for any
 * other type byte.
 */
package androidx.media3.session;

public final class f1 implements Runnable {

    public final byte i;

    public final MediaControllerImplLegacy n;

    public f1(MediaControllerImplLegacy legacy, byte type) {
        this.i = type;
        this.n = legacy;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.i) {
            case 0:
                MediaControllerImplLegacy.c(this.n);
                return;
            // Covers type 1 and every other non-zero byte.
            default:
                MediaControllerImplLegacy.m(this.n);
                return;
        }
    }
}
