/*
 * Runnable that passes a stored legacy stub and a PlayerWrapper to one of two static targets
 * picked by a byte tag.
 */
package androidx.media3.session;

public final class n2 implements Runnable {
    public final byte i;
    public final MediaSessionLegacyStub n;
    public final PlayerWrapper x;

    public n2(MediaSessionLegacyStub mediaSessionLegacyStub, PlayerWrapper playerWrapper, byte b) {
        this.i = b;
        this.n = mediaSessionLegacyStub;
        this.x = playerWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.i;
        PlayerWrapper playerWrapper = this.x;
        MediaSessionLegacyStub mediaSessionLegacyStub = this.n;
        // Tag 0 calls u and any other value calls k; both take the stub first and the wrapper
        // second.
        switch (b) {
            case 0:
                MediaSessionLegacyStub.u(mediaSessionLegacyStub, playerWrapper);
                return;
            default:
                MediaSessionLegacyStub.k(mediaSessionLegacyStub, playerWrapper);
                return;
        }
    }
}
