/*
 * Runnable holding three untyped slots and a kind byte; run casts each slot to the types the
 * selected helper expects. Kinds 0 and 2 expect a receiver, controller info and a string. Kind 1
 * expects a future, a LegacyLibraryCallback and a MediaItem. Kinds 3 and 4 expect a session or key
 * handler, controller info and a Runnable or KeyEvent. Any other kind expects a session, an
 * items-with-start-position task and the items. A kind that does not match the stored objects
 * fails only when run, with ClassCastException.
 */
package androidx.media3.session;

import android.view.KeyEvent;

import androidx.media3.common.MediaItem;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.LegacyLibraryCallback;

public final class MultiArgRunnable implements Runnable {
    public final byte kind;
    /**
     * Despite the name, this slot holds a callback for kind 1 and a player task for the default
     * kind.
     */
    public final Object libControllerInfo;
    public final Object libParams;
    public final Object receiver;

    public MultiArgRunnable(Object receiver, Object controllerInfo, Object argument, byte kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.libControllerInfo = controllerInfo;
        this.libParams = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.kind;
        Object argument = this.libParams;
        Object controllerInfo = this.libControllerInfo;
        Object receiver = this.receiver;
        // Each case casts all three slots before calling, so a wrong type fails before the helper
        // runs.
        switch (kind) {
            case 0:
                MediaLibraryServiceLegacyStub.c((MediaLibraryServiceLegacyStub) receiver, (MediaSession.ControllerInfo) controllerInfo, (String) argument);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.o((ListenableFuture) receiver, (LegacyLibraryCallback) controllerInfo, (MediaItem) argument);
                return;
            case 2:
                MediaLibrarySessionImpl.R((MediaLibrarySessionImpl) receiver, (MediaSession.ControllerInfo) controllerInfo, (String) argument);
                return;
            case 3:
                MediaSessionImpl.D((MediaSessionImpl) receiver, (MediaSession.ControllerInfo) controllerInfo, (Runnable) argument);
                return;
            case 4:
                MediaSessionImpl.MediaPlayPauseKeyHandler.a((MediaSessionImpl.MediaPlayPauseKeyHandler) receiver, (MediaSession.ControllerInfo) controllerInfo, (KeyEvent) argument);
                return;
            default:
                MediaSessionStub.u0((MediaSessionImpl) receiver, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) controllerInfo, (MediaSession.MediaItemsWithStartPosition) argument);
                return;
        }
    }
}
