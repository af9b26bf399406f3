/*
 * Stores an int, a long and an untyped target, and serves three interfaces without any selector
 * field. The interface the caller goes through decides the destination, and target must fit that
 * method's cast.
 */
package androidx.media3.session;

public final class PositionSessionTask implements MediaControllerImplBase.RemoteSessionTask, MediaSessionStub.ControllerPlayerTask, MediaSessionStub.SessionTask {
    public final Object target;
    public final int index;
    public final long time;

    public PositionSessionTask(int index, long time, Object target) {
        this.target = target;
        this.index = index;
        this.time = time;
    }

    @Override
    public final Object run(MediaSessionImpl session, MediaSession.ControllerInfo controller, int sequenceNumber) {
        // On this path target must be a com.google.common.collect.i; the other two paths need a
        // MediaControllerImplBase or a MediaSessionStub.
        return MediaSessionStub.B0((com.google.common.collect.i) target, index, time, session, controller, sequenceNumber);
    }

    @Override
    public final void run(IMediaSession iSession, int seq) {
        MediaControllerImplBase.E0((MediaControllerImplBase) target, index, time, iSession, seq);
    }

    @Override
    public final void run(PlayerWrapper player, MediaSession.ControllerInfo controller) {
        // As a ControllerPlayerTask, index and time are passed ahead of the player and controller.
        MediaSessionStub.Q0((MediaSessionStub) target, index, time, player, controller);
    }
}
