/*
 * Supplies a value from AsynchronousMediaCodecAdapter.Factory, passing the stored int argument to
 * one static factory when kind is 0 and to the other for any other kind; each get call invokes it
 * again.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecAdapter;

public final class MediaCodecFactorySupplier implements com.google.common.base.Supplier {

    public final byte kind;
    public final int argument;

    public MediaCodecFactorySupplier(int argument, byte kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: return AsynchronousMediaCodecAdapter.Factory.b(this.argument);
            default: return AsynchronousMediaCodecAdapter.Factory.a(this.argument);
        }
    }
}
