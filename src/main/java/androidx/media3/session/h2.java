/*
 * RemoteControllerTask carrying an int and a boolean to MediaSessionImpl.PlayerListener, where the
 * constructor's parameter order alone selects the target.
 */
package androidx.media3.session;

public final class h2 implements MediaSessionImpl.RemoteControllerTask {

    public final byte i;

    public final int x;

    public final boolean n;

    /**
     * The (int, boolean) order sets type 0, so h2(3, true) later calls r(3, true, cb, i).
     */
    public h2(int arg, boolean flag) {
        this.i = 0;
        this.x = arg;
        this.n = flag;
    }

    /**
     * The (boolean, int) order sets type 1, so h2(true, 3) calls k(3, true, cb, i); the int is
     * still passed first.
     */
    public h2(boolean flag, int arg) {
        this.i = 1;
        this.n = flag;
        this.x = arg;
    }

    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        switch (this.i) {
            case 0:
                MediaSessionImpl.PlayerListener.r(this.x, this.n, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.k(this.x, this.n, controllerCb, i);
                return;
        }
    }
}
