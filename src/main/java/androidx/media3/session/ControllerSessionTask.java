/*
 * Stores a target object and a float, and casts the target according to which interface method is
 * called. As a remote session task the target must be a MediaControllerImplBase, and kind selects
 * i1, f0 or P. As a legacy session task the target must be a MediaSessionLegacyStub, and kind is
 * ignored.
 */
package androidx.media3.session;

public final class ControllerSessionTask implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {
    public final byte kind;
    /**
     * Despite its name, this field holds the receiver object; the float travels in value.
     */
    public final Object playbackSpeed;
    public final float value;

    public ControllerSessionTask(Object target, float value, byte kind) {
        this.kind = kind;
        this.playbackSpeed = target;
        this.value = value;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.i1((MediaControllerImplBase) this.playbackSpeed, this.value, iMediaSession, i);
                break;
            case 1:
                MediaControllerImplBase.f0((MediaControllerImplBase) this.playbackSpeed, this.value, iMediaSession, i);
                break;
            // Kind 2 and any value other than 0 or 1 go to P.
            default:
                MediaControllerImplBase.P((MediaControllerImplBase) this.playbackSpeed, this.value, iMediaSession, i);
                break;
        }
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        // Built with a controller instead of a legacy stub, this cast throws ClassCastException.
        MediaSessionLegacyStub.z((MediaSessionLegacyStub) this.playbackSpeed, this.value, controllerInfo);
    }
}
