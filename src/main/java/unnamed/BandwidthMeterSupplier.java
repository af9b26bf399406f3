/*
 * Guava Supplier that passes its stored BandwidthMeter to one of three static builder methods and
 * returns that call's result. The kind byte set in the constructor picks the method: 0 and 1 have
 * their own branches, and any other value, negative included, takes the third.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.base.Supplier;

public final class BandwidthMeterSupplier implements Supplier {
    public final byte kind;
    public final BandwidthMeter bandwidthMeter;

    public BandwidthMeterSupplier(BandwidthMeter bandwidthMeter, byte b) {
        this.kind = b;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public final Object get() {
        return switch (this.kind) {
            case 0 -> DefaultPreloadManager.Builder.b(this.bandwidthMeter);
            case 1 -> ExoPlayer.Builder.t(this.bandwidthMeter);
            default -> ExoPlayer.Builder.i(this.bandwidthMeter);
        };
    }
}
