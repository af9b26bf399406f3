/*
 * RemoteControllerTask carrying one long to MediaSessionImpl.PlayerListener: type 0 sends it to h
 * and any other type to t, each along with the callback and int given to run.
 */
package androidx.media3.session;

public final class g2 implements MediaSessionImpl.RemoteControllerTask {

    public final byte i;

    public final long n;

    public g2(byte type, long time) {
        this.i = type;
        this.n = time;
    }

    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        switch (this.i) {
            case 0:
                MediaSessionImpl.PlayerListener.h(this.n, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.t(this.n, controllerCb, i);
                return;
        }
    }
}
