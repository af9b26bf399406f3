/*
 * Defers one of two calls, and the constructor used fixes classId, so the slot types always match
 * the branch run() takes. The first constructor stores a notification manager, a session and a
 * notification for MediaNotificationManager.c. The second stores a session impl, a controller and
 * a runnable for MediaSessionImpl.h. The flag is passed last in the first call and second in the
 * other.
 */
package androidx.media3.session;

public final class NotificationRunnable implements Runnable {
    // Selects which call run() makes and how the fields are cast.
    public final byte classId;
    public final Object target;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public NotificationRunnable(
            MediaNotificationManager mediaNotificationManager,
            MediaSession mediaSession,
            MediaNotification mediaNotification,
            boolean flag) {
        this.classId = (byte) 0;
        this.target = mediaNotificationManager;
        this.first = mediaSession;
        this.second = mediaNotification;
        this.flag = flag;
    }

    /**
     * classId 1 reaches the default branch, which reads first as the controller and second as the
     * runnable, the slots this constructor fills.
     */
    public NotificationRunnable(
            MediaSessionImpl mediaSessionImpl,
            boolean flag,
            MediaSession.ControllerInfo controllerInfo,
            Runnable runnable) {
        this.classId = (byte) 1;
        this.target = mediaSessionImpl;
        this.flag = flag;
        this.first = controllerInfo;
        this.second = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                MediaNotificationManager.c(
                        (MediaNotificationManager) this.target,
                        (MediaSession) this.first,
                        (MediaNotification) this.second,
                        this.flag);
                break;
            default:
                MediaSessionImpl.h(
                        (MediaSessionImpl) this.target,
                        this.flag,
                        (MediaSession.ControllerInfo) this.first,
                        (Runnable) this.second);
                break;
        }
    }
}
