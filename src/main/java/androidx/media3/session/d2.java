/*
 * Defers one of four static MediaSessionImpl calls as a Runnable, each taking the held session as
 * its only argument, so whatever executor or handler runs it decides the thread and the moment of
 * the call.
 */
package androidx.media3.session;

public final class d2 implements Runnable {

    // Picks which MediaSessionImpl call run() makes.
    public final byte i;

    /**
     * Passed unchanged to whichever call run() makes; nothing here reads or changes it.
     */
    public final MediaSessionImpl n;

    public d2(MediaSessionImpl impl, byte type) {
        this.i = type;
        this.n = impl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.i) {
            case 0:
                MediaSessionImpl.m(this.n);
                return;
            case 1:
                MediaSessionImpl.u(this.n);
                return;
            case 2:
                MediaSessionImpl.c(this.n);
                return;
            // Any type byte other than 0, 1 or 2 lands here, so 3 and 127 both call l.
            default:
                MediaSessionImpl.l(this.n);
                return;
        }
    }
}
