/*
 * Wraps one list so it can serve two callback interfaces. As a MediaSessionStub.SessionTask it
 * returns a result computed from the list for a session, controller and sequence number. As a
 * MediaSessionImpl.RemoteControllerTask it forwards the list to a controller callback. classId
 * picks the destination in each method, and the two methods recognise different values.
 */
package androidx.media3.session;

public final class ListSessionTask implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    // Selects which call each run makes.
    public final byte classId;
    public final com.google.common.collect.i list;

    public ListSessionTask(com.google.common.collect.i list, byte classId) {
        this.classId = classId;
        this.list = list;
    }

    @Override
    public final Object run(MediaSessionImpl session, MediaSession.ControllerInfo controller, int sequenceNumber) {
        // Only 4 and 5 are named here, so values 0 to 3, which the other run distinguishes, all
        // fall to K0.
        switch (this.classId) {
            case 4:
                return MediaSessionStub.L0(this.list, session, controller, sequenceNumber);
            case 5:
                return MediaSessionStub.u1(this.list, session, controller, sequenceNumber);
            default:
                return MediaSessionStub.K0(this.list, session, controller, sequenceNumber);
        }
    }

    @Override
    public final void run(MediaSession.ControllerCb cb, int seq) {
        // In the other direction, 4, 5 and any other unlisted value all reach H here.
        switch (this.classId) {
            case 0:
                MediaSessionImpl.v(this.list, cb, seq);
                return;
            case 1:
                MediaSessionImpl.a(this.list, cb, seq);
                return;
            case 2:
                MediaSessionImpl.d(this.list, cb, seq);
                return;
            default:
                MediaSessionImpl.H(this.list, cb, seq);
                return;
        }
    }
}
