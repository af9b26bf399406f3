/*
 * Relays network type changes from NetworkTypeObserver to the bandwidth meter stored as target,
 * with the type byte choosing which meter class to call.
 */
package unnamed;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;

public final class NetworkTypeListener implements NetworkTypeObserver.Listener {
    public final Object target;

    public final byte type;

    public NetworkTypeListener(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        byte type = this.type;
        Object target = this.target;
        // Type 0 expects a DefaultBandwidthMeter, and any other value expects an
        // ExperimentalBandwidthMeter. A target of the other class fails the cast.
        switch (type) {
            case 0:
                DefaultBandwidthMeter.a((DefaultBandwidthMeter) target, networkType);
                return;
            default:
                ExperimentalBandwidthMeter.a((ExperimentalBandwidthMeter) target, networkType);
                return;
        }
    }
}
