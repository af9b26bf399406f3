/*
 * Runnable that, depending on a byte tag, either passes a stored controller to one of two static
 * targets or releases a stored SequencedFutureManager.
 */
package androidx.media3.session;

public final class n0 implements Runnable {
    public final byte i;
    public final Object n;

    public n0(byte b, Object target) {
        this.i = b;
        this.n = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.i;
        Object target = this.n;
        // Tags 0 and 1 need a MediaControllerImplBase; any other value needs a
        // SequencedFutureManager and calls release on it directly.
        switch (b) {
            case 0:
                MediaControllerImplBase.V((MediaControllerImplBase) target);
                return;
            case 1:
                MediaControllerImplBase.T((MediaControllerImplBase) target);
                return;
            default:
                ((SequencedFutureManager) target).release();
                return;
        }
    }
}
