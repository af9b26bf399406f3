/*
 * Consumer that takes each MediaController.Listener and passes it, with a stored controller, to
 * one of four static targets picked by a byte tag.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class n implements Consumer {
    /**
     * Unlike the sibling classes, the tag is in a and the controller in b, and the constructor
     * parameter b is the tag.
     */
    public final byte a;
    public final MediaControllerImplBase b;

    public n(MediaControllerImplBase mediaControllerImplBase, byte b) {
        this.a = b;
        this.b = mediaControllerImplBase;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object listenerObject) {
        byte b = this.a;
        MediaControllerImplBase mediaControllerImplBase = this.b;
        // Any other type of element passed in fails here with a ClassCastException.
        MediaController.Listener listener = (MediaController.Listener) listenerObject;
        // Tags 0, 1 and 2 are matched exactly; any other value calls H0.
        switch (b) {
            case 0:
                MediaControllerImplBase.u(mediaControllerImplBase, listener);
                return;
            case 1:
                MediaControllerImplBase.W0(mediaControllerImplBase, listener);
                return;
            case 2:
                MediaControllerImplBase.L(mediaControllerImplBase, listener);
                return;
            default:
                MediaControllerImplBase.H0(mediaControllerImplBase, listener);
                return;
        }
    }
}
