/*
 * Controller-stub task that passes a stored int and collection, together with the controller, to
 * one of two static targets picked by a byte tag.
 */
package androidx.media3.session;

public final class l1 implements MediaControllerStub.ControllerTask {
    public final byte i;
    public final int n;
    /**
     * Passed to the target as it is.
     */
    public final com.google.common.collect.i x;

    public l1(int number, com.google.common.collect.i collection, byte b) {
        this.i = b;
        this.n = number;
        this.x = collection;
    }

    @Override
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        // Tag 0 calls l0 and any other value calls n0, each with the int first.
        switch (this.i) {
            case 0:
                MediaControllerStub.l0(this.n, this.x, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.n0(this.n, this.x, mediaControllerImplBase);
                return;
        }
    }
}
