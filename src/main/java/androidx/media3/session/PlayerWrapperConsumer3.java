/*
 * Hands one fixed boolean to a PlayerWrapper given to accept(), choosing one of three static
 * MediaSessionStub methods by classId.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class PlayerWrapperConsumer3 implements Consumer {
    // Selects which call accept() makes.
    public final byte classId;
    public final boolean flag;

    public PlayerWrapperConsumer3(byte classId, boolean flag) {
        this.classId = classId;
        this.flag = flag;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // 0 maps to x1 and 1 to E0, while any other value, not only 2, reaches Z0; an argument
        // that is not a PlayerWrapper throws on the cast.
        switch (this.classId) {
            case 0:
                MediaSessionStub.x1(this.flag, (PlayerWrapper) obj);
                break;
            case 1:
                MediaSessionStub.E0(this.flag, (PlayerWrapper) obj);
                break;
            default:
                MediaSessionStub.Z0(this.flag, (PlayerWrapper) obj);
                break;
        }
    }
}
