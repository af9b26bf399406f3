/*
 * Carries one PlaybackException with a byte tag and delivers it either to controller listeners or
 * through a session-side remote controller task. The tag is read only by invoke, where it splits
 * between MediaControllerImplBase and MediaControllerImplLegacy targets. The remote task path
 * sends every instance to the same target.
 */
package androidx.media3.session;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class m0 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final byte i;
    public final PlaybackException n;

    public m0(PlaybackException playbackException, byte b) {
        this.i = b;
        this.n = playbackException;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // The tag is ignored; every instance sends the exception, the callback and the int to the
        // same PlayerListener target.
        MediaSessionImpl.PlayerListener.c(this.n, controllerCb, i);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listenerObject) {
        byte b = this.i;
        PlaybackException playbackException = this.n;
        Player.Listener listener = (Player.Listener) listenerObject;
        // Tags 0 and 1 go to MediaControllerImplBase targets, and everything else to
        // MediaControllerImplLegacy. Tag 2 is matched exactly, and any value above it or below 0
        // takes the default.
        switch (b) {
            case 0:
                MediaControllerImplBase.N(playbackException, listener);
                return;
            case 1:
                MediaControllerImplBase.o(playbackException, listener);
                return;
            case 2:
                MediaControllerImplLegacy.i(playbackException, listener);
                return;
            default:
                MediaControllerImplLegacy.b(playbackException, listener);
                return;
        }
    }
}
