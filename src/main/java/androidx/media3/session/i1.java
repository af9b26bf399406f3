/*
 * Carries a Bundle as two kinds of task: as a MediaControllerStub.ControllerTask it gives the
 * Bundle and the controller to x0, and as a RemoteControllerTask it gives it, with the callback
 * and int, to MediaSessionImpl.w, E or e.
 */
package androidx.media3.session;

import android.os.Bundle;

public final class i1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {

    public final byte i;

    public final Bundle n;

    public i1(Bundle extras, byte type) {
        this.i = type;
        this.n = extras;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.x0(this.n, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        switch (this.i) {
            case 1:
                MediaSessionImpl.w(this.n, controllerCb, i);
                return;
            case 2:
                MediaSessionImpl.E(this.n, controllerCb, i);
                return;
            // Type 0 and any byte except 1 and 2 pick e.
            default:
                MediaSessionImpl.e(this.n, controllerCb, i);
                return;
        }
    }
}
