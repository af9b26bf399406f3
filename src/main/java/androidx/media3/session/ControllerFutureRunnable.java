/*
 * Defers one of two static MediaLibrarySessionImpl calls until run(), passing the stored session,
 * future and controller unchanged. The caller picks the call through classId when building the
 * instance. The fields are final, so running the same instance again repeats the call with
 * identical arguments.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

public final class ControllerFutureRunnable implements Runnable {
    // Selects which call run() makes.
    public final byte classId;
    public final MediaLibrarySessionImpl sessionImpl;
    public final ListenableFuture future;
    public final MediaSession.ControllerInfo controllerInfo;

    public ControllerFutureRunnable(
            MediaLibrarySessionImpl mediaLibrarySessionImpl,
            ListenableFuture listenableFuture,
            MediaSession.ControllerInfo controllerInfo,
            byte classId) {
        this.classId = classId;
        this.sessionImpl = mediaLibrarySessionImpl;
        this.future = listenableFuture;
        this.controllerInfo = controllerInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 selects S; every other classId value, negatives included, falls through to O.
        switch (this.classId) {
            case 0:
                MediaLibrarySessionImpl.S(this.sessionImpl, this.future, this.controllerInfo);
                break;
            default:
                MediaLibrarySessionImpl.O(this.sessionImpl, this.future, this.controllerInfo);
                break;
        }
    }
}
