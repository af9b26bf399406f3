/*
 * Defers one of three static calls, each taking a target, an int and two further objects. The
 * four-argument constructor fixes classId at 2 and stores a session task, a session and a
 * controller. The five-argument one takes classId and raw objects, so matching them to a branch is
 * left to the caller. run() copies the fields into locals and casts them per branch.
 */
package androidx.media3.session;

import java.util.List;

public final class SessionDispatchRunnable implements Runnable {
    // Selects which call run() makes and how the fields are cast.
    public final byte classId;
    public final Object target;
    public final int number;
    public final Object second;
    public final Object third;

    public SessionDispatchRunnable(
            MediaSessionStub.SessionTask sessionTask,
            MediaSessionImpl mediaSessionImpl,
            MediaSession.ControllerInfo controllerInfo,
            int i) {
        this.classId = 2;
        this.target = sessionTask;
        this.second = mediaSessionImpl;
        this.third = controllerInfo;
        this.number = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The int is passed second in the notification and legacy calls but last in y1.
        byte classId = this.classId;
        int number = this.number;
        Object third = this.third;
        Object second = this.second;
        Object target = this.target;
        switch (classId) {
            case 0:
                MediaNotificationManager.a(
                        (MediaNotificationManager) target,
                        number,
                        (MediaSession) second,
                        (MediaNotification) third);
                break;
            case 1:
                MediaSessionLegacyStub$2.a(
                        (MediaSessionLegacyStub$2) target,
                        number,
                        (List) second,
                        (MediaSession.ControllerInfo) third);
                break;
            // Covers 2 and every value other than 0 or 1, so the generic constructor can also
            // reach y1.
            default:
                MediaSessionStub.y1(
                        (MediaSessionStub.SessionTask) target,
                        (MediaSessionImpl) second,
                        (MediaSession.ControllerInfo) third,
                        number);
                break;
        }
    }

    public SessionDispatchRunnable(
            byte b, int i, Object target, Object second, Object third) {
        this.classId = b;
        this.target = target;
        this.number = i;
        this.second = second;
        this.third = third;
    }
}
