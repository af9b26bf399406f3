/*
 * Carries one PlaybackParameters value to two kinds of callers: as a ListenerSet.Event it gives it
 * to a Player.Listener through one of two MediaControllerImplBase helpers, and as a
 * RemoteControllerTask it gives it, with a controller callback and an int, to PlayerListener.g.
 */
package androidx.media3.session;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class e0 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {

    public final byte i;

    public final PlaybackParameters n;

    public e0(PlaybackParameters parameters, byte type) {
        this.i = type;
        this.n = parameters;
    }

    /**
     * Ignores the type byte, so every instance, whatever i holds, goes to PlayerListener.g.
     */
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.PlayerListener.g(this.n, controllerCb, i);
    }

    public final void invoke(Object obj) {
        switch (this.i) {
            case 0:
                MediaControllerImplBase.X(this.n, (Player.Listener) obj);
                return;
            // Type 0 picks X; any other value picks k0.
            default:
                MediaControllerImplBase.k0(this.n, (Player.Listener) obj);
                return;
        }
    }
}
