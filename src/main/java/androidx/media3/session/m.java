/*
 * Stores a controller, an int and a byte tag. It serves both as a listener event and as a
 * remote-session task, and the same tag picks a target in each role. In invoke, tags 3, 4, 6, 7
 * and 9 have their own listener targets. In run, tags 0, 1, 2, 5 and 8 have their own remote
 * targets. The remaining tags in each role share a default, so a given tag is normally meaningful
 * in only one of the two roles.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class m implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {
    public final byte i;
    public final MediaControllerImplBase n;
    /**
     * Passed unchanged as the second argument to every target in both methods.
     */
    public final int x;

    public m(MediaControllerImplBase mediaControllerImplBase, int number, byte b) {
        this.i = b;
        this.n = mediaControllerImplBase;
        this.x = number;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listenerObject) {
        byte b = this.i;
        int number = this.x;
        MediaControllerImplBase mediaControllerImplBase = this.n;
        Player.Listener listener = (Player.Listener) listenerObject;
        // Only tags 3, 4, 6, 7 and 9 have listener targets; 0, 1, 2, 5, 8 and any other value
        // reach b0.
        switch (b) {
            case 3:
                MediaControllerImplBase.U0(mediaControllerImplBase, number, listener);
                return;
            case 4:
                MediaControllerImplBase.B0(mediaControllerImplBase, number, listener);
                return;
            case 6:
                MediaControllerImplBase.E(mediaControllerImplBase, number, listener);
                return;
            case 7:
                MediaControllerImplBase.g1(mediaControllerImplBase, number, listener);
                return;
            case 9:
                MediaControllerImplBase.S0(mediaControllerImplBase, number, listener);
                return;
            default:
                MediaControllerImplBase.b0(mediaControllerImplBase, number, listener);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        byte b = this.i;
        int number = this.x;
        MediaControllerImplBase mediaControllerImplBase = this.n;
        // Tags 0, 1, 2, 5 and 8 select their own remote targets; every other value goes to Y0.
        switch (b) {
            case 0:
                MediaControllerImplBase.g(mediaControllerImplBase, number, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.b(mediaControllerImplBase, number, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.U(mediaControllerImplBase, number, iMediaSession, i);
                return;
            // Tags that have listener targets in invoke are grouped with the default here; for
            // example, tag 4 runs B0 as a listener event but Y0 as a remote task.
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            default:
                MediaControllerImplBase.Y0(mediaControllerImplBase, number, iMediaSession, i);
                return;
            case 5:
                MediaControllerImplBase.r0(mediaControllerImplBase, number, iMediaSession, i);
                return;
            case 8:
                MediaControllerImplBase.t(mediaControllerImplBase, number, iMediaSession, i);
                return;
        }
    }
}
