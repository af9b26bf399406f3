/*
 * Stores an untyped target, three untyped arguments and a flag, then on run() casts them to the
 * parameter types of one of three static methods and calls it. The fields are Object, so the
 * constructors cannot check types; if classId and the stored objects disagree, the mismatch
 * appears only as a ClassCastException when run() executes. The six-argument constructor stores
 * its values slot for slot, while the five-argument one fixes classId at 1.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;

public final class ControllerRunnable2 implements Runnable {
    // Selects which call run() makes and how the fields are cast.
    public final byte classId;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public ControllerRunnable2(
            byte classId, Object target, Object first, Object second, Object third, boolean flag) {
        this.classId = classId;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                MediaNotificationManager.f(
                        (MediaNotificationManager) this.target,
                        (MediaSession) this.first,
                        (com.google.common.collect.i) this.second,
                        (v0) this.third,
                        this.flag);
                break;
            // Here the flag is passed second, between first and second, whereas the other two
            // branches pass it last.
            case 1:
                MediaSessionImpl$1.a(
                        (MediaSessionImpl$1) this.target,
                        (MediaSession.MediaItemsWithStartPosition) this.first,
                        this.flag,
                        (MediaSession.ControllerInfo) this.second,
                        (Player.Commands) this.third);
                break;
            // Any classId other than 0 or 1 lands here, so the four objects must fit the stub's
            // parameter types.
            default:
                MediaSessionService.MediaSessionServiceStub.a(
                        (MediaSessionService.MediaSessionServiceStub) this.target,
                        (IMediaController) this.first,
                        (MediaSessionManager.RemoteUserInfo) this.second,
                        (ConnectionRequest) this.third,
                        this.flag);
                break;
        }
    }

    /**
     * Parameters arrive in the order of the case 1 call, and this constructor puts the controller
     * in second and the commands in third, which is where run() reads them.
     */
    public ControllerRunnable2(
            MediaSessionImpl$1 mediaSessionImpl$1,
            MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition,
            boolean flag,
            MediaSession.ControllerInfo controllerInfo,
            Player.Commands commands) {
        this.classId = (byte) 1;
        this.target = mediaSessionImpl$1;
        this.first = mediaItemsWithStartPosition;
        this.flag = flag;
        this.second = controllerInfo;
        this.third = commands;
    }
}
