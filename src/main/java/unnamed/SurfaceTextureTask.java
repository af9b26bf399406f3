/*
 * Runnable that calls one of four static SurfaceTextureHelper methods on the stored helper, chosen
 * by kind: 0 calls e, 1 calls f, 2 calls a, and any other value calls g.
 */
package unnamed;

import com.discord.org.webrtc.SurfaceTextureHelper;

public final class SurfaceTextureTask implements Runnable {

    public final SurfaceTextureHelper helper;

    public final byte kind;

    public SurfaceTextureTask(SurfaceTextureHelper surfaceTextureHelper, byte b) {
        this.kind = b;
        this.helper = surfaceTextureHelper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SurfaceTextureHelper.e(this.helper);
                return;
            case 1:
                SurfaceTextureHelper.f(this.helper);
                return;
            case 2:
                SurfaceTextureHelper.a(this.helper);
                return;
            default:
                SurfaceTextureHelper.g(this.helper);
                return;
        }
    }
}
