/*
 * Wraps up to three captured objects with a byte tag, so that one object can serve as a listener
 * event, a controller-side remote-session task or a legacy-stub session task. Each entry point
 * casts the stored objects to the types its target expects and passes the call's own arguments
 * after them. Only run(IMediaSession, int) reads the tag. The caller must store objects that match
 * the interface it will use, because a type mismatch shows up as a ClassCastException when the
 * call runs, not when the object is built.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.util.ListenerSet;

public final class j0 implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event, MediaSessionLegacyStub.SessionTask {
    /**
     * Read only by run(IMediaSession, int): 0 forwards a String and a Rating, and any other value
     * forwards a SessionCommand and a Bundle.
     */
    public final byte i;
    public final Object n;
    public final Object x;
    public final Object y;

    /**
     * Argument order differs from field order: first goes to n, second to x, third to y, and the
     * tag comes last.
     */
    public j0(Object first, Object second, Object third, byte b) {
        this.i = b;
        this.n = first;
        this.x = second;
        this.y = third;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        // Ignores the tag and places the listener supplied by ListenerSet last, after the three
        // stored values.
        MediaControllerImplLegacy.l((MediaControllerImplLegacy.ControllerInfo) this.n, (MediaControllerImplLegacy.ControllerInfo) this.x, (Integer) this.y, (Player.Listener) listener);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        byte b = this.i;
        Object third = this.y;
        Object second = this.x;
        MediaControllerImplBase mediaControllerImplBase = (MediaControllerImplBase) this.n;
        switch (b) {
            case 0:
                MediaControllerImplBase.G0(mediaControllerImplBase, (String) second, (Rating) third, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.o0(mediaControllerImplBase, (SessionCommand) second, (Bundle) third, iMediaSession, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        // Ignores the tag, so x and y must hold a SessionCommand and a Bundle whatever tag was
        // given.
        MediaSessionLegacyStub.i((MediaSessionLegacyStub) this.n, (SessionCommand) this.x, (Bundle) this.y, controllerInfo);
    }
}
