/*
 * Consumer of a PlayerWrapper that applies one stored value through a static MediaSessionStub
 * method, the type byte choosing both the method and the class the value is cast to.
 */
package androidx.media3.session;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Consumer;

public final class e3 implements Consumer {

    public final byte a;

    /**
     * Must match the type: PlaybackParameters for 0, CommandButton for 1, MediaMetadata otherwise,
     * or the cast in accept throws ClassCastException.
     */
    public final Object b;

    public e3(byte type, Object value) {
        this.a = type;
        this.b = value;
    }

    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaSessionStub.w0((PlaybackParameters) this.b, (PlayerWrapper) obj);
                return;
            case 1:
                MediaSessionStub.o1((CommandButton) this.b, (PlayerWrapper) obj);
                return;
            default:
                MediaSessionStub.s0((MediaMetadata) this.b, (PlayerWrapper) obj);
                return;
        }
    }
}
