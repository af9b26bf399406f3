/*
 * Forwards ListenerSet callbacks for a MediaControllerImplLegacy: the one-argument invoke passes
 * each listener to C, and the iteration-finished form passes the listener and the FlagSet to x.
 */
package androidx.media3.session;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class e1 implements ListenerSet.Event, ListenerSet.IterationFinishedEvent {

    public final MediaControllerImplLegacy i;

    public e1(MediaControllerImplLegacy legacy) {
        this.i = legacy;
    }

    public final void invoke(Object obj) {
        MediaControllerImplLegacy.C(this.i, (Player.Listener) obj);
    }

    /**
     * ListenerSet calls this form with a listener and the flags of the events it has just
     * delivered.
     */
    public final void invoke(Object obj, FlagSet flagSet) {
        MediaControllerImplLegacy.x(this.i, (Player.Listener) obj, flagSet);
    }
}
