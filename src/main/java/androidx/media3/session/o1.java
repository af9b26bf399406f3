/*
 * Holds an int, one object and a byte tag, and forwards them either as a controller-stub task or
 * as a session-side remote controller task. Two constructors fill the same fields and differ only
 * in parameter order. The tag decides what type the stored object must have: 0 expects a
 * SessionError and 1 a PendingIntent on the controller path, while 2, 3 and other values expect a
 * PlayerWrapper, a Timeline and a MediaItem on the session path.
 */
package androidx.media3.session;

import android.app.PendingIntent;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;

public final class o1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final byte i;
    public final int n;
    public final Object x;

    public o1(int number, Object target, byte b) {
        this.i = b;
        this.n = number;
        this.x = target;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Tag 0 casts to SessionError; every other tag casts to PendingIntent.
        switch (this.i) {
            case 0:
                MediaControllerStub.p0(this.n, (SessionError) this.x, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.s0(this.n, (PendingIntent) this.x, mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        Object target = this.x;
        // Tag 2 passes the int before the object, while tag 3 and the default pass the object
        // first, so the argument order follows the target.
        switch (this.i) {
            case 2:
                MediaSessionImpl.PlayerListener.p(this.n, (PlayerWrapper) target, controllerCb, i);
                return;
            case 3:
                MediaSessionImpl.PlayerListener.i((Timeline) target, this.n, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.l((MediaItem) target, this.n, controllerCb, i);
                return;
        }
    }

    /**
     * Assigns the same fields as the other constructor with the first two parameters swapped, so
     * the resulting object is the same.
     */
    public o1(Object target, int number, byte b) {
        this.i = b;
        this.x = target;
        this.n = number;
    }
}
