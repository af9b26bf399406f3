/*
 * Session task that passes a stored string and LibraryParams, together with the session and the
 * controller info, to one of two static targets picked by a byte tag.
 */
package androidx.media3.session;

public final class l3 implements MediaSessionStub.SessionTask {
    public final byte i;
    public final String n;
    public final MediaLibraryService.LibraryParams x;

    public l3(String string, MediaLibraryService.LibraryParams libraryParams, byte b) {
        this.i = b;
        this.n = string;
        this.x = libraryParams;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // Both branches cast the session to MediaLibrarySessionImpl, so this task only runs
        // against a library session whatever the tag.
        switch (this.i) {
            case 0:
                return MediaSessionStub.F0(this.n, this.x, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.O0(this.n, this.x, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
        }
    }
}
