/*
 * Consumer that hands each accepted listener to one of three static Media3 helpers, together with
 * three captured values. kind 0 calls an HLS interstitials ads loader helper with an ads media
 * source, an argument and a timeline. kind 1 calls another with a media item, an argument and an
 * ad view provider. Any other value calls the event dispatcher helper with a media period id and
 * load data.
 */
package unnamed;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

public final class HlsAdsCallback implements Consumer {
    public final Object target;
    public final Object argument;
    public final Object payload;
    public final byte kind;

    public HlsAdsCallback(Object target, Object argument, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Each branch casts the captured Object fields to the types its helper expects, so each
        // kind must be built with matching values or the cast fails when accept runs, not at
        // construction.
        switch (this.kind) {
            case 0:
                HlsInterstitialsAdsLoader.h((AdsMediaSource) this.target, this.argument, (Timeline) this.payload, (HlsInterstitialsAdsLoader.Listener) obj);
                return;
            case 1:
                HlsInterstitialsAdsLoader.a((MediaItem) this.target, this.argument, (AdViewProvider) this.payload, (HlsInterstitialsAdsLoader.Listener) obj);
                return;
            default:
                MediaSourceEventListener.EventDispatcher.d((MediaSourceEventListener.EventDispatcher) this.target, (MediaSource.MediaPeriodId) this.argument, (MediaLoadData) this.payload, (MediaSourceEventListener) obj);
                return;
        }
    }
}
