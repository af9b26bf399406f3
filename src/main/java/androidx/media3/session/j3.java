/*
 * Wraps another session task with a byte tag that chooses which static helper receives it along
 * with the session, the controller and the int.
 */
package androidx.media3.session;

public final class j3 implements MediaSessionStub.SessionTask {
    public final byte i;
    public final MediaSessionStub.SessionTask n;

    public j3(MediaSessionStub.SessionTask sessionTask, byte b) {
        this.i = b;
        this.n = sessionTask;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // Tag 0 casts the session to MediaLibrarySessionImpl, so it needs a library session; any
        // other tag passes the session on uncast.
        switch (this.i) {
            case 0:
                return MediaSessionStub.P0(this.n, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.p1(this.n, mediaSessionImpl, controllerInfo, i);
        }
    }
}
