/*
 * Adapts a pair of objects to six callback interfaces, and each method casts target and extra to
 * the types its forwarded static call needs. classId picks the call inside run(ControllerInfo),
 * run(IMediaSession, int), run(MediaSessionImpl, ...) and invoke(), while the two remaining
 * methods each have a single destination and ignore it. A given classId lines up with the casts
 * only in the method that names it. Any other method that receives it takes its default branch,
 * whose casts expect different types.
 */
package androidx.media3.session;

import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.legacy.MediaDescriptionCompat;

public final class MultiTaskAdapter implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionLegacyStub.SessionTask, MediaSessionStub.SessionTask {
    // Selects which call each run/invoke makes and how the fields are cast.
    public final byte classId;
    public final Object target;
    public final Object extra;

    public MultiTaskAdapter(Object target, Object extra, byte classId) {
        this.classId = classId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object run(MediaSessionImpl session, MediaSession.ControllerInfo controller, int sequenceNumber) {
        // 12 pairs a String with a Rating; 13 and the default both pair a session task with a
        // player task, each of its own kind.
        switch (this.classId) {
            case 12:
                return MediaSessionStub.D0((String) target, (Rating) extra, session, controller, sequenceNumber);
            case 13:
                return MediaSessionStub.A0((MediaSessionStub.SessionTask) target, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) extra, session, controller, sequenceNumber);
            default:
                return MediaSessionStub.I0((MediaSessionStub.SessionTask) target, (MediaSessionStub.MediaItemPlayerTask) extra, session, controller, sequenceNumber);
        }
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Ignores classId and always reads target as PlayerInfo and extra as
        // PlayerInfo.BundlingExclusions.
        MediaControllerStub.v0((PlayerInfo) target, (PlayerInfo.BundlingExclusions) extra, mediaControllerImplBase);
    }

    @Override
    public final void run(MediaSession.ControllerInfo controller) {
        // Values 9 and 10 carry a Rating or a CommandButton; all other values must carry a
        // MediaDescriptionCompat for C.
        switch (this.classId) {
            case 9:
                MediaSessionLegacyStub.r((MediaSessionLegacyStub) this.target, (Rating) this.extra, controller);
                return;
            case 10:
                MediaSessionLegacyStub.v((MediaSessionLegacyStub) this.target, (CommandButton) this.extra, controller);
                return;
            default:
                MediaSessionLegacyStub.C((MediaSessionLegacyStub) this.target, (MediaDescriptionCompat) this.extra, controller);
                return;
        }
    }

    @Override
    public final void run(MediaSession.ControllerCb cb, int seq) {
        // Both fields are read as PlayerWrapper here, whatever classId holds.
        MediaSessionImpl.i((PlayerWrapper) target, (PlayerWrapper) extra, cb, seq);
    }

    @Override
    public final void run(IMediaSession iSession, int seq) {
        // Values 0 through 3 are checked in turn, and every other value falls to e0 with a
        // MediaMetadata payload.
        switch (this.classId) {
            case 0:
                MediaControllerImplBase.w0((MediaControllerImplBase) this.target, (TrackSelectionParameters) this.extra, iSession, seq);
                return;
            case 1:
                MediaControllerImplBase.P0((MediaControllerImplBase) this.target, (Rating) this.extra, iSession, seq);
                return;
            case 2:
                MediaControllerImplBase.j1((MediaControllerImplBase) this.target, (PlaybackParameters) this.extra, iSession, seq);
                return;
            case 3:
                MediaControllerImplBase.x((MediaControllerImplBase) this.target, (Surface) this.extra, iSession, seq);
                return;
            default:
                MediaControllerImplBase.e0((MediaControllerImplBase) this.target, (MediaMetadata) this.extra, iSession, seq);
                return;
        }
    }

    @Override
    public final void invoke(Object listener) {
        // 5 reads target as a MediaItem and extra as an Integer; any other value expects a
        // MediaControllerImplLegacy.ControllerInfo with an Integer, and both are passed on with
        // the listener.
        switch (this.classId) {
            case 5:
                MediaControllerImplBase.C0((MediaItem) this.target, (Integer) this.extra, (Player.Listener) listener);
                return;
            default:
                MediaControllerImplLegacy.r((MediaControllerImplLegacy.ControllerInfo) this.target, (Integer) this.extra, (Player.Listener) listener);
                return;
        }
    }
}
