/*
 * Session task that passes a parent id and the session, cast to MediaLibrarySessionImpl, to one of
 * two MediaSessionStub helpers and returns their result. Kind 0 selects D1 and other kinds v0.
 */
package androidx.media3.session;

public final class SessionIdTask implements MediaSessionStub.SessionTask {
    public final byte kind;
    public final String parentId;

    public SessionIdTask(String parentId, byte kind) {
        this.kind = kind;
        this.parentId = parentId;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        switch (this.kind) {
            case 0:
                return MediaSessionStub.D1(this.parentId, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.v0(this.parentId, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
        }
    }
}
