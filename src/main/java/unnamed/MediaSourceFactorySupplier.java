/*
 * Guava Supplier that passes the wrapped supplier and consumer to a static method on
 * ProgressiveMediaSource.Factory for kind 0, or on SingleSampleMediaSource.Factory for any other
 * kind, and returns that method's result.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;

import com.google.common.base.Supplier;

public final class MediaSourceFactorySupplier implements Supplier {
    public final Consumer consumer;
    public final Supplier delegate;
    public final byte kind;

    public MediaSourceFactorySupplier(Supplier delegate, Consumer consumer, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.consumer = consumer;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        // Nothing is cached: each get call repeats the delegated call and returns whatever it
        // produces that time.
        switch (this.kind) {
            case 0:
                return ProgressiveMediaSource.Factory.b(this.delegate, this.consumer);
            default:
                return SingleSampleMediaSource.Factory.a(this.delegate, this.consumer);
        }
    }
}
