/*
 * Runnable that stores two untyped references and a type byte and, when run, casts the pair to the
 * parameter types of one of fourteen static targets across the browser, controller, library
 * service, session and service classes, then calls it. Construction does no work, so the call
 * happens on whatever thread or executor later runs the object. Because the fields are plain
 * Objects, a pair that does not fit the chosen case is only caught when run casts it, by a
 * ClassCastException.
 */
package androidx.media3.session;

import android.content.Intent;
import android.os.ResultReceiver;

import androidx.media3.session.legacy.MediaSessionCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

import unnamed.LegacyLibraryCallback;

public final class f implements Runnable {

    public final byte i;

    /**
     * Cast to the first parameter of the chosen target, from a MediaControllerHolder for type 0 up
     * to a MediaSessionStub for 12 and above.
     */
    public final Object n;

    /**
     * Second argument of the chosen target, cast in run alongside n.
     */
    public final Object x;

    public f(Object first, Object second, byte type) {
        this.i = type;
        this.n = first;
        this.x = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.i) {
            case 0:
                MediaBrowser.Builder.a((MediaControllerHolder) this.n, (MediaBrowser) this.x);
                return;
            case 1:
                MediaControllerImplLegacy.e((MediaControllerImplLegacy) this.n, (MediaSessionCompat.Token) this.x);
                return;
            case 2:
                MediaControllerImplLegacy.y((MediaControllerImplLegacy) this.n, (MediaControllerImplLegacy.ControllerInfo) this.x);
                return;
            case 3:
                MediaControllerStub.b((MediaControllerImplBase) this.n, (MediaControllerStub.ControllerTask) this.x);
                return;
            // Cases 4 and 5 both call MediaLibraryServiceLegacyStub with a LegacyLibraryCallback,
            // differing in whether the second value is an ArrayList or a ListenableFuture.
            case 4:
                MediaLibraryServiceLegacyStub.h((LegacyLibraryCallback) this.n, (ArrayList) this.x);
                return;
            case 5:
                MediaLibraryServiceLegacyStub.j((LegacyLibraryCallback) this.n, (ListenableFuture) this.x);
                return;
            case 6:
                MediaLibraryServiceLegacyStub.BrowserLegacyCb.a((MediaLibraryServiceLegacyStub.BrowserLegacyCb) this.n, (ArrayList) this.x);
                return;
            case 7:
                MediaSessionImpl.G((MediaSessionImpl) this.n, (PlayerWrapper) this.x);
                return;
            case 8:
                MediaSessionImpl.o((MediaSessionImpl) this.n, (LegacyLibraryCallback) this.x);
                return;
            // Here the future comes first and the ResultReceiver second, the reverse of case 5
            // where the callback leads.
            case 9:
                MediaSessionLegacyStub.j((ListenableFuture) this.n, (ResultReceiver) this.x);
                return;
            case 10:
                MediaSessionLegacyStub.B((MediaSessionLegacyStub.SessionTask) this.n, (MediaSession.ControllerInfo) this.x);
                return;
            case 11:
                MediaSessionService.a((MediaSessionImpl) this.n, (Intent) this.x);
                return;
            case 12:
                MediaSessionStub.l0((MediaSessionStub) this.n, (IMediaController) this.x);
                return;
            // Type 13 and every value not listed above call z0 with a MediaSessionStub and a
            // ControllerInfo.
            default:
                MediaSessionStub.z0((MediaSessionStub) this.n, (MediaSession.ControllerInfo) this.x);
                return;
        }
    }
}
