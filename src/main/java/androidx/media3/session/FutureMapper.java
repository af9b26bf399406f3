/*
 * Works as a Guava AsyncFunction: when an earlier future completes, apply() receives its value and
 * returns the next future from one of two static MediaSessionStub methods, so the chain continues
 * asynchronously. Session, controller and task are fixed at construction, and only the incoming
 * value changes from call to call.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class FutureMapper implements AsyncFunction {
    // Selects which call apply() makes.
    public final byte classId;
    public final MediaSessionImpl sessionImpl;
    public final MediaSession.ControllerInfo controllerInfo;
    public final Object task;

    public FutureMapper(
            MediaSessionImpl mediaSessionImpl,
            MediaSession.ControllerInfo controllerInfo,
            Object obj,
            byte classId) {
        this.classId = classId;
        this.sessionImpl = mediaSessionImpl;
        this.controllerInfo = controllerInfo;
        this.task = obj;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        // For 0 the incoming value must be a MediaItemsWithStartPosition and task a
        // MediaItemsWithStartPositionPlayerTask. For any other value the incoming value must be a
        // List and task a MediaItemPlayerTask, or the casts throw ClassCastException.
        switch (this.classId) {
            case 0:
                return MediaSessionStub.n0(
                        this.sessionImpl,
                        this.controllerInfo,
                        (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.task,
                        (MediaSession.MediaItemsWithStartPosition) obj);
            default:
                return MediaSessionStub.G0(
                        this.sessionImpl,
                        this.controllerInfo,
                        (MediaSessionStub.MediaItemPlayerTask) this.task,
                        (List) obj);
        }
    }
}
