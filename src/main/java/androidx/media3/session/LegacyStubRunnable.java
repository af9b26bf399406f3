/*
 * Runnable that forwards two ints and a PlayerWrapper to MediaSessionLegacyStub$3; kind 0 uses b
 * and every other kind uses a.
 */
package androidx.media3.session;

public final class LegacyStubRunnable implements Runnable {
    public final byte kind;
    public final PlayerWrapper playerWrapper;
    public final int payload;
    public final int v;

    /**
     * v comes before payload here and in run, so the two ints keep the same order end to end.
     */
    public LegacyStubRunnable(PlayerWrapper playerWrapper, int v, int payload, byte kind) {
        this.kind = kind;
        this.playerWrapper = playerWrapper;
        this.v = v;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaSessionLegacyStub$3.b(this.v, this.payload, this.playerWrapper);
                break;
            default:
                MediaSessionLegacyStub$3.a(this.v, this.payload, this.playerWrapper);
                break;
        }
    }
}
