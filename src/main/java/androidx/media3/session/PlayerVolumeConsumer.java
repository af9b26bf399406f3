/*
 * Applies a fixed float to a PlayerWrapper given to accept(), using W0 when classId is 0 and i0
 * for every other value.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class PlayerVolumeConsumer implements Consumer {
    // Selects which call accept() makes.
    public final byte classId;
    public final float value;

    public PlayerVolumeConsumer(float value, byte classId) {
        this.classId = classId;
        this.value = value;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // The accepted object must be a PlayerWrapper, or the cast throws ClassCastException
        // before either call runs.
        switch (this.classId) {
            case 0:
                MediaSessionStub.W0(this.value, (PlayerWrapper) obj);
                break;
            default:
                MediaSessionStub.i0(this.value, (PlayerWrapper) obj);
                break;
        }
    }
}
