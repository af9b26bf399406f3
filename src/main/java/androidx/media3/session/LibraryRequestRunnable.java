/*
 * Runnable that forwards a legacy library request to one of three MediaLibraryServiceLegacyStub
 * helpers. The request is made of the stub, a controller, a result, a params bundle and an id. No
 * kind is passed in: each of the three constructors fixes it, and they differ only in parameter
 * order, so the overload chosen at the call site decides which helper runs. run passes the
 * arguments in one order regardless of constructor.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

public final class LibraryRequestRunnable implements Runnable {
    public final byte kind;
    public final MediaSession.ControllerInfo libControllerInfo;
    public final String libId;
    public final Bundle libParams;
    public final MediaBrowserServiceCompat.Result libResult;
    public final MediaLibraryServiceLegacyStub stub;

    /**
     * The overload with the bundle before the id sets kind 2, which run routes to g.
     */
    public LibraryRequestRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, Bundle bundle, String id) {
        this.kind = (byte) 2;
        this.stub = mediaLibraryServiceLegacyStub;
        this.libControllerInfo = controllerInfo;
        this.libResult = result;
        this.libParams = bundle;
        this.libId = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String id = this.libId;
        Bundle bundle = this.libParams;
        MediaBrowserServiceCompat.Result result = this.libResult;
        MediaSession.ControllerInfo controllerInfo = this.libControllerInfo;
        MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub = this.stub;
        // Kind 0 goes to e and kind 1 to m. Kind 2, and any other value, goes to g, but the
        // constructors only ever set 0, 1 or 2.
        switch (this.kind) {
            case 0:
                MediaLibraryServiceLegacyStub.e(mediaLibraryServiceLegacyStub, controllerInfo, result, bundle, id);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.m(mediaLibraryServiceLegacyStub, controllerInfo, result, bundle, id);
                return;
            default:
                MediaLibraryServiceLegacyStub.g(mediaLibraryServiceLegacyStub, controllerInfo, result, bundle, id);
                return;
        }
    }

    /**
     * The overload with the id before the bundle, after the result, sets kind 0, routed to e.
     */
    public LibraryRequestRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, String id, Bundle bundle) {
        this.kind = (byte) 0;
        this.stub = mediaLibraryServiceLegacyStub;
        this.libControllerInfo = controllerInfo;
        this.libResult = result;
        this.libId = id;
        this.libParams = bundle;
    }

    /**
     * The overload with the id right after the stub sets kind 1, routed to m. Because String and
     * Bundle differ in type, reordering arguments at a call site selects a different overload and
     * therefore a different helper.
     */
    public LibraryRequestRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, String id, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, Bundle bundle) {
        this.kind = (byte) 1;
        this.stub = mediaLibraryServiceLegacyStub;
        this.libId = id;
        this.libControllerInfo = controllerInfo;
        this.libResult = result;
        this.libParams = bundle;
    }
}
