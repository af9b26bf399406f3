/*
 * Forwards the same two ints to one of three destinations, depending on which interface the caller
 * uses: a Player.Listener event (l), a controller task (m0) or a remote controller task
 * (PlayerListener.x). There is no selector field, so each path has one target. The ints always
 * travel in the order playbackState, playerCommand.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class IntPairEventTask implements ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final int playbackState;
    public final int playerCommand;

    public IntPairEventTask(int playbackState, int playerCommand) {
        this.playbackState = playbackState;
        this.playerCommand = playerCommand;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        MediaControllerImplBase.l(this.playbackState, this.playerCommand, (Player.Listener) obj);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.m0(this.playbackState, this.playerCommand, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.PlayerListener.x(this.playbackState, this.playerCommand, controllerCb, i);
    }
}
