/*
 * Runnable that captures a library session, a future, a controller and a sequence number, and
 * passes them to one of two MediaLibrarySessionImpl helpers when run. Kind 0 selects Q and any
 * other kind P. Every branch passes them in the order session, future, controller, sequence
 * number.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

public final class LibraryFutureRunnable implements Runnable {
    public final byte kind;
    public final MediaLibrarySessionImpl sessionImpl;
    public final MediaSession.ControllerInfo controllerInfo;
    /**
     * Carried unchanged; this class neither checks nor advances it.
     */
    public final int sequenceNumber;
    public final ListenableFuture future;

    /**
     * The future is the second parameter even though it is declared last among the fields; callers
     * must follow the parameter order.
     */
    public LibraryFutureRunnable(MediaLibrarySessionImpl mediaLibrarySessionImpl, ListenableFuture listenableFuture, MediaSession.ControllerInfo controllerInfo, int sequenceNumber, byte kind) {
        this.kind = kind;
        this.sessionImpl = mediaLibrarySessionImpl;
        this.future = listenableFuture;
        this.controllerInfo = controllerInfo;
        this.sequenceNumber = sequenceNumber;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.kind;
        int sequenceNumber = this.sequenceNumber;
        MediaSession.ControllerInfo controllerInfo = this.controllerInfo;
        ListenableFuture listenableFuture = this.future;
        MediaLibrarySessionImpl mediaLibrarySessionImpl = this.sessionImpl;
        // Kind 0 is the only value that reaches Q.
        switch (kind) {
            case 0:
                MediaLibrarySessionImpl.Q(mediaLibrarySessionImpl, listenableFuture, controllerInfo, sequenceNumber);
                return;
            default:
                MediaLibrarySessionImpl.P(mediaLibrarySessionImpl, listenableFuture, controllerInfo, sequenceNumber);
                return;
        }
    }
}
