/*
 * Holds one object and a long for two task interfaces: as a RemoteSessionTask it forwards them,
 * with the IMediaSession and int it is given, to MediaControllerImplBase.R0, and as a
 * MediaSessionStub.SessionTask it returns whatever MediaSessionStub.m1 yields.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class f0 implements MediaControllerImplBase.RemoteSessionTask, MediaSessionStub.SessionTask {

    // A MediaControllerImplBase or a MediaItem, depending on which task interface is used.
    public final Object n;

    /**
     * The same long reaches both targets unchanged.
     */
    public final long i;

    public f0(Object target, long positionMs) {
        this.n = target;
        this.i = positionMs;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // Throws ClassCastException if n holds a MediaItem, so an instance must be run only
        // through the interface matching what it was built with.
        MediaControllerImplBase.R0((MediaControllerImplBase) this.n, this.i, iMediaSession, i);
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        return MediaSessionStub.m1((MediaItem) this.n, this.i, mediaSessionImpl, controllerInfo, i);
    }
}
