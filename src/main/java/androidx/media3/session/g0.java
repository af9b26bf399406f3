package androidx.media3.session;

import android.view.Surface;

import java.util.List;

public final class g0 implements MediaControllerImplBase.RemoteSessionTask {

    public final byte i;

    public final MediaControllerImplBase n;

    /**
     * Its class must match the type byte, Surface for 0 and List otherwise, or run throws
     * ClassCastException.
     */
    public final Object D;

    public final int x;

    public final int y;

    public g0(MediaControllerImplBase controller, Object value, int first, int second, byte type) {
        this.i = type;
        this.n = controller;
        this.D = value;
        // x and y reach the helper in constructor order, first then second.
        this.x = first;
        this.y = second;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.i) {
            case 0:
                MediaControllerImplBase.I(this.n, (Surface) this.D, this.x, this.y, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.W(this.n, (List) this.D, this.x, this.y, iMediaSession, i);
                return;
        }
    }
}
