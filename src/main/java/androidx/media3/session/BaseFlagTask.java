/*
 * Holds a controller and a playWhenReady flag and forwards them to one of several static
 * MediaControllerImplBase helpers, chosen by the kind byte. The same object can act as a
 * ListenerSet event, which is handed a Player.Listener, and as a remote session task, which is
 * handed an IMediaSession and an int. Each of the two paths reads kind on its own terms.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class BaseFlagTask implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {
    /**
     * Fixed at construction. invoke treats only 1 specially and sends every other value to h. run
     * tells 0 and 2 apart and sends 1 and any other value to o1.
     */
    public final byte kind;
    public final MediaControllerImplBase controller;
    public final boolean playWhenReady;

    public BaseFlagTask(MediaControllerImplBase mediaControllerImplBase, boolean playWhenReady, byte kind) {
        this.kind = kind;
        this.controller = mediaControllerImplBase;
        this.playWhenReady = playWhenReady;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 1:
                MediaControllerImplBase.X0(this.controller, this.playWhenReady, (Player.Listener) obj);
                return;
            default:
                // Kinds 0 and 2 land here in the listener path, even though run gives them
                // separate helpers.
                MediaControllerImplBase.h(this.controller, this.playWhenReady, (Player.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.i(this.controller, this.playWhenReady, iMediaSession, i);
                return;
            case 1:
            // Kind 1 shares this branch with every unlisted value, so kind 1 and, for example,
            // kind 7 both reach o1.
            default:
                MediaControllerImplBase.o1(this.controller, this.playWhenReady, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.i0(this.controller, this.playWhenReady, iMediaSession, i);
                return;
        }
    }
}
