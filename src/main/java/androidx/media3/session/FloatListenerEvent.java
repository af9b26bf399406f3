/*
 * Carries one float to a Player.Listener or to a controller callback. kind affects only the
 * listener path, where 0 calls q0 and any other value calls c. The controller path always calls
 * PlayerListener.j with the float, the callback and the int.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class FloatListenerEvent implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final byte kind;
    public final float playbackSpeed;

    public FloatListenerEvent(float playbackSpeed, byte kind) {
        this.kind = kind;
        this.playbackSpeed = playbackSpeed;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.q0(this.playbackSpeed, (Player.Listener) obj);
                break;
            default:
                MediaControllerImplBase.c(this.playbackSpeed, (Player.Listener) obj);
                break;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // kind is ignored here, so the instances for both listener branches behave alike on this
        // path.
        MediaSessionImpl.PlayerListener.j(this.playbackSpeed, controllerCb, i);
    }
}
