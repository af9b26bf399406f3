/*
 * Runnable that hands a stored holder and controller to one of two static targets, chosen by a
 * byte tag, when it is run.
 */
package androidx.media3.session;

public final class k implements Runnable {
    public final byte i;
    public final MediaControllerHolder n;
    public final MediaController x;

    public k(MediaControllerHolder mediaControllerHolder, MediaController mediaController, byte b) {
        this.i = b;
        this.n = mediaControllerHolder;
        this.x = mediaController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.i;
        MediaController mediaController = this.x;
        MediaControllerHolder mediaControllerHolder = this.n;
        // Tag 0 goes to the Builder target; any other value goes to the holder target, and both
        // receive the holder first.
        switch (b) {
            case 0:
                MediaController.Builder.a(mediaControllerHolder, mediaController);
                return;
            default:
                MediaControllerHolder.i(mediaControllerHolder, mediaController);
                return;
        }
    }
}
