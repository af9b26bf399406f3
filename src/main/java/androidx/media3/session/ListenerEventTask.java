/*
 * Delivers one stored int either to a controller callback or to a player listener. As a
 * RemoteControllerTask it lets classId choose among three static PlayerListener methods. As a
 * ListenerSet.Event, invoke() ignores classId and always calls I0, so listeners receive the same
 * value whatever classId was set.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class ListenerEventTask
        implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    // Selects which call run() makes.
    public final byte classId;
    public final int value;

    public ListenerEventTask(int i, byte b) {
        this.classId = b;
        this.value = i;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        byte classId = this.classId;
        int value = this.value;
        // Only 1 and 2 are matched explicitly; 0 and every other value take the d branch.
        switch (classId) {
            case 1:
                MediaSessionImpl.PlayerListener.b(value, controllerCb, i);
                break;
            case 2:
                MediaSessionImpl.PlayerListener.u(value, controllerCb, i);
                break;
            default:
                MediaSessionImpl.PlayerListener.d(value, controllerCb, i);
                break;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        MediaControllerImplBase.I0(this.value, (Player.Listener) obj);
    }
}
