/*
 * Holds a string, an int, LibraryParams and a byte tag, and forwards them either as a browser-side
 * controller task or as a library-session remote controller task. Only the controller-side run
 * reads the tag.
 */
package androidx.media3.session;

public final class m1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final byte i;
    public final String n;
    public final int x;
    public final MediaLibraryService.LibraryParams y;

    public m1(String string, int number, MediaLibraryService.LibraryParams libraryParams, byte b) {
        this.i = b;
        this.n = string;
        this.x = number;
        this.y = libraryParams;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        switch (this.i) {
            case 0:
                // Both branches cast the controller to MediaBrowserImplBase, so this task needs a
                // browser controller; tag 0 calls q0 and any other value calls a.
                MediaControllerStub.q0(this.n, this.x, this.y, (MediaBrowserImplBase) mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.a(this.n, this.x, this.y, (MediaBrowserImplBase) mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // The tag is not read here; every instance forwards to N with the stored values followed
        // by the callback and the int.
        MediaLibraryService.LibraryParams libraryParams = this.y;
        MediaLibrarySessionImpl.N(this.n, this.x, libraryParams, controllerCb, i);
    }
}
