/*
 * Session task that forwards a payload and a flag to MediaSessionStub and returns the helper's
 * result. Kind 0 expects the payload to be a MediaItem and calls w1. Other kinds expect a
 * com.google.common.collect.i and call b1, so the payload type must match the kind.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class SessionPayloadTask implements MediaSessionStub.SessionTask {
    public final byte kind;
    public final boolean overridden;
    public final Object payload;

    public SessionPayloadTask(Object payload, boolean overridden, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.overridden = overridden;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        switch (this.kind) {
            case 0:
                return MediaSessionStub.w1((MediaItem) this.payload, this.overridden, mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.b1((com.google.common.collect.i) this.payload, this.overridden, mediaSessionImpl, controllerInfo, i);
        }
    }
}
