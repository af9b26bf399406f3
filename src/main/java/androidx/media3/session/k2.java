/*
 * Legacy-stub session task that passes a stored stub and an int, together with the controller
 * info, to one of two static targets picked by a byte tag.
 */
package androidx.media3.session;

public final class k2 implements MediaSessionLegacyStub.SessionTask {
    public final byte i;
    public final MediaSessionLegacyStub n;
    /**
     * Passed unchanged to whichever target the tag selects.
     */
    public final int x;

    public k2(MediaSessionLegacyStub mediaSessionLegacyStub, int number, byte b) {
        this.i = b;
        this.n = mediaSessionLegacyStub;
        this.x = number;
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        byte b = this.i;
        int number = this.x;
        MediaSessionLegacyStub mediaSessionLegacyStub = this.n;
        // Tag 0 calls A and any other value calls w; both take the stub, then the controller, then
        // the int.
        switch (b) {
            case 0:
                MediaSessionLegacyStub.A(mediaSessionLegacyStub, controllerInfo, number);
                return;
            default:
                MediaSessionLegacyStub.w(mediaSessionLegacyStub, controllerInfo, number);
                return;
        }
    }
}
