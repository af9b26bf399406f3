/*
 * Stores one object and a byte tag and implements four task interfaces. Each interface reads its
 * own range of tags: 0 and 1 for the controller-stub task, 2 to 5 for the remote controller task,
 * and 6 to 9 for the session task. The controller-player task ignores the tag. The stored object
 * is cast to a different type in every branch, so the tag and the object have to be chosen as a
 * pair. A mismatch fails with a ClassCastException only when the matching run method is called.
 */
package androidx.media3.session;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Rating;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Consumer;

public final class k1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask, MediaSessionStub.ControllerPlayerTask {
    public final byte i;
    /**
     * Its expected type follows from the tag; for example, tag 3 needs a DeviceInfo and tag 6
     * needs a Rating.
     */
    public final Object n;

    public k1(byte b, Object target) {
        this.i = b;
        this.n = target;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Tag 0 reads a ConnectionState; every other tag reads a SessionPositionInfo.
        switch (this.i) {
            case 0:
                MediaControllerStub.i0((ConnectionState) this.n, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.u0((SessionPositionInfo) this.n, mediaControllerImplBase);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Cases start at 2, so a tag of 0, 1 or anything above 4 lands on the VideoSize branch.
        switch (this.i) {
            case 2:
                MediaSessionImpl.s((MediaSessionImpl) this.n, controllerCb, i);
                return;
            case 3:
                MediaSessionImpl.PlayerListener.v((DeviceInfo) this.n, controllerCb, i);
                return;
            case 4:
                MediaSessionImpl.PlayerListener.w((Tracks) this.n, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.o((VideoSize) this.n, controllerCb, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        byte b = this.i;
        Object target = this.n;
        // Tag 8 also casts the session to MediaLibrarySessionImpl. The default branch accepts any
        // ControllerPlayerTask, and this class itself implements that interface.
        switch (b) {
            case 6:
                return MediaSessionStub.c1((Rating) target, mediaSessionImpl, controllerInfo, i);
            case 7:
                return MediaSessionStub.r1((CommandButton) target, mediaSessionImpl, controllerInfo, i);
            case 8:
                return MediaSessionStub.Y0((MediaLibraryService.LibraryParams) target, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.z1((MediaSessionStub.ControllerPlayerTask) target, mediaSessionImpl, controllerInfo, i);
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        // The tag is not read here; the stored object must be a Consumer.
        MediaSessionStub.j1((Consumer) this.n, playerWrapper, controllerInfo);
    }
}
