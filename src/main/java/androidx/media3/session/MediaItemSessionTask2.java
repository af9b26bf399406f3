/*
 * Both constructors fill the same three slots, for different uses. The three-argument one stores a
 * command and its extras with classId 3 for the session-side run, which casts target to
 * SessionCommand and extra to Bundle and passes them to v1. The four-argument one stores a
 * controller and a payload for the binder-side run, where classId decides whether the payload is
 * read as a MediaItem, AudioAttributes or List.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

public final class MediaItemSessionTask2 implements MediaControllerImplBase.RemoteSessionTask, MediaSessionStub.SessionTask {
    // Selects which call run(IMediaSession, int) makes.
    public final byte classId;
    public final Object target;
    public final Object extra;
    public final boolean flag;

    public MediaItemSessionTask2(boolean flag, SessionCommand command, Bundle extras) {
        this.classId = 3;
        this.flag = flag;
        this.target = command;
        this.extra = extras;
    }

    public MediaItemSessionTask2(MediaControllerImplBase controllerImpl, Object extra, boolean flag, byte classId) {
        this.classId = classId;
        this.target = controllerImpl;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final Object run(MediaSessionImpl session, MediaSession.ControllerInfo controller, int sequenceNumber) {
        // classId is not checked here, so this works only when target is a SessionCommand and
        // extra a Bundle; otherwise the cast throws.
        return MediaSessionStub.v1(flag, (SessionCommand) target, (Bundle) extra, session, controller, sequenceNumber);
    }

    @Override
    public final void run(IMediaSession iSession, int seq) {
        // Any value other than 0 or 1, 3 included, reaches D, which needs a
        // MediaControllerImplBase target and a List payload.
        switch (this.classId) {
            case 0:
                MediaControllerImplBase.O((MediaControllerImplBase) this.target, (MediaItem) this.extra, this.flag, iSession, seq);
                return;
            case 1:
                MediaControllerImplBase.F((MediaControllerImplBase) this.target, (AudioAttributes) this.extra, this.flag, iSession, seq);
                return;
            default:
                MediaControllerImplBase.D((MediaControllerImplBase) this.target, (List) this.extra, this.flag, iSession, seq);
                return;
        }
    }
}
