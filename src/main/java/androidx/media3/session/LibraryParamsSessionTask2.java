/*
 * Session task that forwards a parent id, page, page size and library params to one of two
 * MediaSessionStub helpers and returns whatever that helper returns. The session passed to run is
 * cast to MediaLibrarySessionImpl, so a plain session throws ClassCastException. Kind 0 selects g1
 * and any other kind p0.
 */
package androidx.media3.session;

public final class LibraryParamsSessionTask2 implements MediaSessionStub.SessionTask {
    public final byte kind;
    public final String parentId;
    public final int page;
    public final MediaLibraryService.LibraryParams params;
    public final int pageSize;

    /**
     * page precedes pageSize both here and in the forwarded call; swapping two ints at a call site
     * would not be caught.
     */
    public LibraryParamsSessionTask2(String parentId, int page, int pageSize, MediaLibraryService.LibraryParams libraryParams, byte kind) {
        this.kind = kind;
        this.parentId = parentId;
        this.page = page;
        this.pageSize = pageSize;
        this.params = libraryParams;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        switch (this.kind) {
            case 0:
                return MediaSessionStub.g1(this.parentId, this.page, this.pageSize, this.params, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.p0(this.parentId, this.page, this.pageSize, this.params, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
        }
    }
}
