/*
 * Pairs a command and its argument Bundle with a target and a callback, for either the controller
 * side or the legacy-session side. The constructor fixes the pairing: a controller with a
 * ProgressListener, or a legacy stub with a ResultReceiver. Each run method casts target and
 * callback to its own pairing, so an instance works only through the interface that matches how it
 * was built.
 */
package androidx.media3.session;

import android.os.Bundle;
import android.os.ResultReceiver;

public final class SessionCommandTask
        implements MediaControllerImplBase.RemoteSessionTask,
                MediaSessionLegacyStub.SessionTask {
    public final Object target;
    public final Object callback;
    public final SessionCommand command;
    public final Bundle args;

    public SessionCommandTask(
            MediaControllerImplBase mediaControllerImplBase,
            MediaController.ProgressListener progressListener,
            SessionCommand command,
            Bundle args) {
        this.target = mediaControllerImplBase;
        this.callback = progressListener;
        this.command = command;
        this.args = args;
    }

    public SessionCommandTask(
            MediaSessionLegacyStub mediaSessionLegacyStub,
            SessionCommand command,
            Bundle args,
            ResultReceiver resultReceiver) {
        this.target = mediaSessionLegacyStub;
        this.command = command;
        this.args = args;
        this.callback = resultReceiver;
    }

    @Override
    public final void run(MediaSession.ControllerInfo controller) {
        // Both casts throw ClassCastException if this instance came from the controller
        // constructor.
        MediaSessionLegacyStub mediaSessionLegacyStub = (MediaSessionLegacyStub) target;
        ResultReceiver cb = (ResultReceiver) callback;
        MediaSessionLegacyStub.m(mediaSessionLegacyStub, command, args, cb, controller);
    }

    @Override
    public final void run(IMediaSession iSession, int seq) {
        // Command and args pass through unchanged; only target and callback need casting.
        MediaControllerImplBase.t0((MediaControllerImplBase) target,
                (MediaController.ProgressListener) callback, this.command, this.args, iSession, seq);
    }
}
