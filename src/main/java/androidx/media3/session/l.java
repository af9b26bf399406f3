/*
 * Executor that hands each Runnable to one of four owners, chosen by a byte tag, which run it in
 * whatever way that owner defines.
 */
package androidx.media3.session;

import java.util.concurrent.Executor;

public final class l implements Executor {
    public final byte i;
    /**
     * Its runtime type must match the tag: 0 a MediaControllerHolder, 1 a MediaLibrarySessionImpl,
     * 2 a MediaNotificationManager, anything else a MediaSessionImpl.
     */
    public final Object n;

    public l(byte b, Object target) {
        this.i = b;
        this.n = target;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        byte b = this.i;
        Object target = this.n;
        // Tags 0 to 2 are matched exactly; any other value treats the target as a
        // MediaSessionImpl.
        switch (b) {
            case 0:
                MediaControllerHolder.h((MediaControllerHolder) target, runnable);
                return;
            case 1:
                MediaLibrarySessionImpl.U((MediaLibrarySessionImpl) target, runnable);
                return;
            case 2:
                MediaNotificationManager.b((MediaNotificationManager) target, runnable);
                return;
            default:
                MediaSessionImpl.J((MediaSessionImpl) target, runnable);
                return;
        }
    }
}
