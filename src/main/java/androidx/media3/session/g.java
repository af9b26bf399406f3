/*
 * Consumer that delivers a stored event to a browser or controller listener by calling a static
 * helper with a stored owner, two objects, an int and the listener passed to accept. The browser
 * constructor takes its type byte from the caller, selecting t1 or u1; the controller constructor
 * fixes the type at 2, so accept always calls k1 for those instances.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.util.Consumer;

public final class g implements Consumer {

    public final byte a;

    /**
     * Declared as MediaControllerImplBase yet assigned a MediaBrowserImplBase in the second
     * constructor, which compiles only because MediaBrowserImplBase is a subtype of it.
     */
    public final MediaControllerImplBase b;

    public final Object c;

    public final Object e;

    public final int d;

    public g(int arg, SessionCommand command, Bundle extras, MediaControllerImplBase controller) {
        this.a = 2;
        this.b = controller;
        this.c = command;
        this.e = extras;
        this.d = arg;
    }

    /**
     * Meant for types 0 and 1; any other byte reaches the default branch, whose cast of the String
     * in c to SessionCommand throws ClassCastException.
     */
    public g(MediaBrowserImplBase browser, String parentId, int arg, MediaLibraryService.LibraryParams params, byte type) {
        this.a = type;
        this.b = browser;
        this.c = parentId;
        this.d = arg;
        this.e = params;
    }

    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaBrowserImplBase.t1((MediaBrowserImplBase) this.b, (String) this.c, this.d, (MediaLibraryService.LibraryParams) this.e, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaBrowserImplBase.u1((MediaBrowserImplBase) this.b, (String) this.c, this.d, (MediaLibraryService.LibraryParams) this.e, (MediaBrowser.Listener) obj);
                return;
            default:
                // The int goes after the Bundle here, whereas the browser branches pass it before
                // the params.
                MediaControllerImplBase.k1(this.b, (SessionCommand) this.c, (Bundle) this.e, this.d, (MediaController.Listener) obj);
                return;
        }
    }
}
