/*
 * On each get call, passes the stored LoadControl to one of three builder helpers chosen by kind.
 * Kind 0 calls DefaultPreloadManager.Builder.c, kind 1 calls ExoPlayer.Builder.g, and any other
 * value calls ExoPlayer.Builder.v. The call is repeated on every get, and no result is cached.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;

public final class LoadControlSupplier implements com.google.common.base.h {
    public final LoadControl loadControl;
    public final byte kind;

    public LoadControlSupplier(LoadControl loadControl, byte kind) {
        this.kind = kind;
        this.loadControl = loadControl;
    }

    @Override // com.google.common.base.h
    public final Object get() {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.Builder.c(this.loadControl);
            case 1:
                return ExoPlayer.Builder.g(this.loadControl);
            default:
                return ExoPlayer.Builder.v(this.loadControl);
        }
    }
}
