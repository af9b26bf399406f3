/*
 * Runnable that hands a library result future and a legacy MediaBrowserServiceCompat.Result to one
 * of three MediaLibraryServiceLegacyStub helpers. Kind 0 selects d, kind 1 selects i, and any
 * other value selects p. Both objects are captured at construction, so the runnable can be queued
 * and run later.
 */
package androidx.media3.session;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

import com.google.common.util.concurrent.ListenableFuture;

public final class LegacyResultRunnable implements Runnable {
    public final byte kind;
    public final ListenableFuture libraryResultFuture;
    public final MediaBrowserServiceCompat.Result result;

    public LegacyResultRunnable(ListenableFuture listenableFuture, MediaBrowserServiceCompat.Result result, byte kind) {
        this.kind = kind;
        this.libraryResultFuture = listenableFuture;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibraryServiceLegacyStub.d(this.libraryResultFuture, this.result);
                break;
            case 1:
                MediaLibraryServiceLegacyStub.i(this.libraryResultFuture, this.result);
                break;
            default:
                MediaLibraryServiceLegacyStub.p(this.libraryResultFuture, this.result);
                break;
        }
    }
}
