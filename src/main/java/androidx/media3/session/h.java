/*
 * Consumer that replays a stored event on a browser or controller listener: it hands a stored
 * owner, a String and a value, plus the listener passed to accept, to a static helper on
 * MediaBrowserImplLegacy$2, MediaBrowserImplLegacy.SubscribeCallback or
 * MediaControllerImplLegacy.ControllerCompatCallback.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.util.Consumer;

import java.util.List;

public final class h implements Consumer {

    public final byte a;

    /**
     * Must be the owner class of the chosen branch, and d must be a List for type 0 and a Bundle
     * otherwise, or accept throws ClassCastException.
     */
    public final Object c;

    public final String b;

    public final Object d;

    public h(Object owner, String key, Object value, byte type) {
        this.a = type;
        this.c = owner;
        this.b = key;
        this.d = value;
    }

    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaBrowserImplLegacy$2.b((MediaBrowserImplLegacy$2) this.c, this.b, (List) this.d, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaBrowserImplLegacy.SubscribeCallback.b((MediaBrowserImplLegacy.SubscribeCallback) this.c, this.b, (Bundle) this.d, (MediaBrowser.Listener) obj);
                return;
            // Type 2 and every unlisted byte cast the accepted object to MediaController.Listener
            // rather than MediaBrowser.Listener.
            default:
                MediaControllerImplLegacy.ControllerCompatCallback.b((MediaControllerImplLegacy.ControllerCompatCallback) this.c, this.b, (Bundle) this.d, (MediaController.Listener) obj);
                return;
        }
    }
}
