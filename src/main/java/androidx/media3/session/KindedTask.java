/*
 * Holds only a kind byte and implements five callback interfaces, so one class covers several
 * actions that need no captured data. The listener, controller-task and media-item paths branch on
 * kind. The remote controller path always reports a rendered first frame, and the start-position
 * path always sets the items with their start index and position on the player wrapper. Because
 * each path reads kind differently, one value can mean unrelated things in different paths.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import java.util.List;

public final class KindedTask implements ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.MediaItemsWithStartPositionPlayerTask, MediaSessionStub.MediaItemPlayerTask {
    public final byte kind;

    public KindedTask(byte kind) {
        this.kind = kind;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Only kind 0 reaches a0; all other kinds, including values used by the other paths, reach
        // G.
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.a0((Player.Listener) obj);
                return;
            default:
                MediaControllerImplBase.G((Player.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        switch (this.kind) {
            // Kind 2 calls onRenderedFirstFrame on the controller directly; every other kind goes
            // through MediaControllerStub.o0.
            case 2:
                mediaControllerImplBase.onRenderedFirstFrame();
                return;
            default:
                MediaControllerStub.o0(mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) throws RemoteException {
        // kind is not read, and a RemoteException from the callback propagates to the caller.
        controllerCb.onRenderedFirstFrame(i);
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        switch (this.kind) {
            // Kind 6 uses T0; all other kinds use C1 with the same arguments.
            case 6:
                MediaSessionStub.T0(playerWrapper, controllerInfo, list);
                return;
            default:
                MediaSessionStub.C1(playerWrapper, controllerInfo, list);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemsWithStartPositionPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition) {
        MediaUtils.setMediaItemsWithStartIndexAndPosition(playerWrapper, mediaItemsWithStartPosition);
    }
}
