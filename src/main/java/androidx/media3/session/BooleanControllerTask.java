/*
 * Wraps a playWhenReady flag for delivery to a local Player.Listener or to a connected controller
 * callback. The listener path ignores kind and always calls K0. The controller path picks one of
 * three PlayerListener helpers by kind.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class BooleanControllerTask implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final byte kind;
    public final boolean playWhenReady;

    public BooleanControllerTask(byte kind, boolean playWhenReady) {
        this.kind = kind;
        this.playWhenReady = playWhenReady;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // kind is not consulted here; every instance behaves the same as a listener event.
        MediaControllerImplBase.K0(this.playWhenReady, (Player.Listener) obj);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Kinds 1 and 2 have their own helpers; 0 and any other value fall to y.
        switch (this.kind) {
            case 1:
                MediaSessionImpl.PlayerListener.q(this.playWhenReady, controllerCb, i);
                break;
            case 2:
                MediaSessionImpl.PlayerListener.n(this.playWhenReady, controllerCb, i);
                break;
            default:
                MediaSessionImpl.PlayerListener.y(this.playWhenReady, controllerCb, i);
                break;
        }
    }
}
