/*
 * Carries a MediaMetadata both as a ListenerSet.Event, sent to MediaControllerImplBase.y with a
 * Player.Listener, and as a RemoteControllerTask, sent to PlayerListener.f or s with the callback
 * and int.
 */
package androidx.media3.session;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class h0 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {

    public final byte i;

    public final MediaMetadata n;

    public h0(MediaMetadata metadata, byte type) {
        this.i = type;
        this.n = metadata;
    }

    /**
     * Ignores the type byte, so every instance takes this one path.
     */
    public final void invoke(Object obj) {
        MediaControllerImplBase.y(this.n, (Player.Listener) obj);
    }

    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        switch (this.i) {
            case 1:
                MediaSessionImpl.PlayerListener.f(this.n, controllerCb, i);
                return;
            // Type 1 is the only value that picks f; 0 and every other byte pick s.
            default:
                MediaSessionImpl.PlayerListener.s(this.n, controllerCb, i);
                return;
        }
    }
}
