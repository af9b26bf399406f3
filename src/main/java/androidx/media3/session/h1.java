package androidx.media3.session;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.util.Consumer;

/**
 * Consumer that pairs an object with a boolean: type 0 applies them to a MediaController.Listener
 * through ControllerCompatCallback.c, and any other type applies them to a PlayerWrapper through
 * MediaSessionStub.t1, with the object cast to AudioAttributes.
 */
public final class h1 implements Consumer {

    public final byte a;

    /**
     * Its class must match the branch, ControllerCompatCallback for 0 and AudioAttributes
     * otherwise, or accept throws ClassCastException.
     */
    public final Object c;

    public final boolean b;

    public h1(Object owner, boolean flag, byte type) {
        this.a = type;
        this.c = owner;
        this.b = flag;
    }

    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaControllerImplLegacy.ControllerCompatCallback.c((MediaControllerImplLegacy.ControllerCompatCallback) this.c, this.b, (MediaController.Listener) obj);
                return;
            default:
                MediaSessionStub.t1((AudioAttributes) this.c, this.b, (PlayerWrapper) obj);
                return;
        }
    }
}
