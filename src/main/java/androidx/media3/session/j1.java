/*
 * Holds an int, up to three objects and a byte tag, and forwards them either as a controller-stub
 * task or as a session-side remote controller task. The two constructors fill the same fields in
 * different layouts. The first one fixes the tag at 2 and stores library-session arguments; the
 * second one takes the tag from the caller and stores a command with two bundles. Which run method
 * can be used safely depends on which constructor built the object.
 */
package androidx.media3.session;

import android.os.Bundle;

public final class j1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final byte i;
    public final int n;
    public final Object x;
    public final Object y;
    public final Object D;

    public j1(MediaLibrarySessionImpl mediaLibrarySessionImpl, String string, int number, MediaLibraryService.LibraryParams libraryParams) {
        // Tag 2 reaches the default branch of run(ControllerCb, int), and that branch alone reads
        // x as a MediaLibrarySessionImpl.
        this.i = (byte) 2;
        this.x = mediaLibrarySessionImpl;
        this.y = string;
        this.n = number;
        this.D = libraryParams;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // The tag is not read here; x, y and D must hold a SessionCommand and two Bundles, as the
        // five-argument constructor stores them.
        MediaControllerStub.h0(this.n, (SessionCommand) this.x, (Bundle) this.y, (Bundle) this.D, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        byte b = this.i;
        Object third = this.D;
        Object second = this.y;
        Object first = this.x;
        // Tag 1 sends the command arguments; every other tag, including the 2 set by the first
        // constructor, takes the library path.
        switch (b) {
            case 1:
                MediaSessionImpl.x(this.n, (SessionCommand) first, (Bundle) second, (Bundle) third, controllerCb, i);
                return;
            default:
                MediaLibrarySessionImpl.V((MediaLibrarySessionImpl) first, (String) second, this.n, (MediaLibraryService.LibraryParams) third, controllerCb, i);
                return;
        }
    }

    /**
     * Keeps the int in n, as the other constructor does, so both layouts share the same int field.
     */
    public j1(int number, SessionCommand sessionCommand, Bundle bundle, Bundle extras, byte b) {
        this.i = b;
        this.n = number;
        this.x = sessionCommand;
        this.y = bundle;
        this.D = extras;
    }
}
