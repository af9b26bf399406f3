/*
 * Pairs a SessionCommands set with a Player.Commands set and passes both, session commands first,
 * to the controller side (MediaControllerStub.r0) or to the session side (MediaSessionImpl.I).
 * There is no selector: each interface method has exactly one fixed target.
 */
package androidx.media3.session;

import androidx.media3.common.Player;

public final class CommandsControllerTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final Player.Commands playerCommands;
    public final SessionCommands sessionCommands;

    public CommandsControllerTask(SessionCommands sessionCommands, Player.Commands commands) {
        this.sessionCommands = sessionCommands;
        this.playerCommands = commands;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.r0(this.sessionCommands, this.playerCommands, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // The callback and int from the caller are appended after the two command sets.
        MediaSessionImpl.I(this.sessionCommands, this.playerCommands, controllerCb, i);
    }
}
