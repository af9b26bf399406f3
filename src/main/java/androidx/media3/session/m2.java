/*
 * Legacy-stub session task that passes a stored stub and a long, together with the controller
 * info, to one of two static targets picked by a byte tag.
 */
package androidx.media3.session;

public final class m2 implements MediaSessionLegacyStub.SessionTask {
    public final byte i;
    public final MediaSessionLegacyStub n;
    /**
     * Kept as a long so that the full 64-bit value reaches the target without narrowing.
     */
    public final long x;

    public m2(MediaSessionLegacyStub mediaSessionLegacyStub, long value, byte b) {
        this.i = b;
        this.n = mediaSessionLegacyStub;
        this.x = value;
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        byte b = this.i;
        long value = this.x;
        MediaSessionLegacyStub mediaSessionLegacyStub = this.n;
        // Tag 0 calls b and any other value calls l; both take the stub, the long and then the
        // controller info.
        switch (b) {
            case 0:
                MediaSessionLegacyStub.b(mediaSessionLegacyStub, value, controllerInfo);
                return;
            default:
                MediaSessionLegacyStub.l(mediaSessionLegacyStub, value, controllerInfo);
                return;
        }
    }
}
