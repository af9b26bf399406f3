/*
 * Consumer that holds an owner and a value and dispatches on a type byte to eight static helpers,
 * casting both to the types that helper takes. It passes them together with the accepted object,
 * used as a browser listener, a controller listener or a PlayerWrapper. A value of the wrong type
 * is only caught when accept runs, as a ClassCastException.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.view.Surface;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Consumer;

public final class i implements Consumer {

    public final byte a;

    /**
     * MediaBrowserImplLegacy$2 for type 0, MediaControllerImplBase for 1 to 3,
     * MediaControllerImplLegacy for 4, and MediaSessionStub for 5 and above.
     */
    public final Object b;

    /**
     * From type 0 to 7 in turn: a String, PendingIntent, SessionError, SessionCommands,
     * LegacyPlayerInfo, TrackSelectionParameters, ControllerInfo, then a Surface.
     */
    public final Object c;

    public i(Object owner, Object value, byte type) {
        this.a = type;
        this.b = owner;
        this.c = value;
    }

    /**
     * The accepted object is a MediaBrowser.Listener for type 0, a MediaController.Listener for 1
     * to 4, and a PlayerWrapper for the rest.
     */
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaBrowserImplLegacy$2.a((MediaBrowserImplLegacy$2) this.b, (String) this.c, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaControllerImplBase.a1((MediaControllerImplBase) this.b, (PendingIntent) this.c, (MediaController.Listener) obj);
                return;
            case 2:
                MediaControllerImplBase.h1((MediaControllerImplBase) this.b, (SessionError) this.c, (MediaController.Listener) obj);
                return;
            case 3:
                MediaControllerImplBase.Q((MediaControllerImplBase) this.b, (SessionCommands) this.c, (MediaController.Listener) obj);
                return;
            case 4:
                MediaControllerImplLegacy.s((MediaControllerImplLegacy) this.b, (MediaControllerImplLegacy.LegacyPlayerInfo) this.c, (MediaController.Listener) obj);
                return;
            case 5:
                MediaSessionStub.h1((MediaSessionStub) this.b, (TrackSelectionParameters) this.c, (PlayerWrapper) obj);
                return;
            case 6:
                MediaSessionStub.A1((MediaSessionStub) this.b, (MediaSession.ControllerInfo) this.c, (PlayerWrapper) obj);
                return;
            // Type 7 and any byte not matched above land here.
            default:
                MediaSessionStub.C0((MediaSessionStub) this.b, (Surface) this.c, (PlayerWrapper) obj);
                return;
        }
    }
}
