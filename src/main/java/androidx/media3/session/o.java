/*
 * Stores one controller and a byte tag and implements three callbacks: a listener event, a
 * listener iteration-finished event and a remote-session task. invoke and run read the tag with
 * different meanings. In invoke, tag 0 has its own target and everything else shares one. In run,
 * tags 1 to 15 each pick a target, with 9 sharing the default, and tag 0 falls to the default. The
 * iteration-finished callback ignores the tag entirely. So one instance can be registered for the
 * iteration-finished role whatever tag it carries.
 */
package androidx.media3.session;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class o implements ListenerSet.Event, MediaControllerImplBase.RemoteSessionTask, ListenerSet.IterationFinishedEvent {
    public final byte i;
    /**
     * Passed first to every target in all three methods.
     */
    public final MediaControllerImplBase n;

    public o(MediaControllerImplBase mediaControllerImplBase, byte b) {
        this.i = b;
        this.n = mediaControllerImplBase;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listenerObject) {
        byte b = this.i;
        MediaControllerImplBase mediaControllerImplBase = this.n;
        Player.Listener listener = (Player.Listener) listenerObject;
        // Case 1 is listed together with default, so every tag other than 0 reaches n0.
        switch (b) {
            case 0:
                MediaControllerImplBase.v(mediaControllerImplBase, listener);
                return;
            case 1:
            default:
                MediaControllerImplBase.n0(mediaControllerImplBase, listener);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object listenerObject, FlagSet flagSet) {
        MediaControllerImplBase.F0(this.n, (Player.Listener) listenerObject, flagSet);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        byte b = this.i;
        MediaControllerImplBase mediaControllerImplBase = this.n;
        // Tag 0 has no case here and reaches the default target n, as do 9 and any value above 15.
        switch (b) {
            case 1:
                MediaControllerImplBase.B(mediaControllerImplBase, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.S(mediaControllerImplBase, iMediaSession, i);
                return;
            case 3:
                MediaControllerImplBase.f(mediaControllerImplBase, iMediaSession, i);
                return;
            case 4:
                MediaControllerImplBase.Q0(mediaControllerImplBase, iMediaSession, i);
                return;
            case 5:
                MediaControllerImplBase.C(mediaControllerImplBase, iMediaSession, i);
                return;
            case 6:
                MediaControllerImplBase.z(mediaControllerImplBase, iMediaSession, i);
                return;
            case 7:
                MediaControllerImplBase.r(mediaControllerImplBase, iMediaSession, i);
                return;
            case 8:
                MediaControllerImplBase.K(mediaControllerImplBase, iMediaSession, i);
                return;
            case 9:
            default:
                MediaControllerImplBase.n(mediaControllerImplBase, iMediaSession, i);
                return;
            case 10:
                MediaControllerImplBase.k(mediaControllerImplBase, iMediaSession, i);
                return;
            case 11:
                MediaControllerImplBase.q1(mediaControllerImplBase, iMediaSession, i);
                return;
            case 12:
                MediaControllerImplBase.m0(mediaControllerImplBase, iMediaSession, i);
                return;
            case 13:
                MediaControllerImplBase.s(mediaControllerImplBase, iMediaSession, i);
                return;
            case 14:
                MediaControllerImplBase.Z0(mediaControllerImplBase, iMediaSession, i);
                return;
            case 15:
                MediaControllerImplBase.L0(mediaControllerImplBase, iMediaSession, i);
                return;
        }
    }
}
