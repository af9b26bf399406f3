/*
 * Holds one Player.Commands value and forwards it either as a controller-stub task or as a
 * session-side remote controller task.
 */
package androidx.media3.session;

import androidx.media3.common.Player;

public final class n1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    /**
     * The only field; there is no tag, so each interface has exactly one target.
     */
    public final Player.Commands i;

    public n1(Player.Commands commands) {
        this.i = commands;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.k0(this.i, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.M(this.i, controllerCb, i);
    }
}
