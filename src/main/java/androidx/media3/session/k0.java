/*
 * Listener event that passes a stored PlayerInfo and an Integer, together with each
 * Player.Listener, to one of three static targets picked by a byte tag.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class k0 implements ListenerSet.Event {
    public final byte i;
    public final PlayerInfo n;
    public final Integer x;

    public k0(PlayerInfo playerInfo, Integer num, byte b) {
        this.i = b;
        this.n = playerInfo;
        // Stored as a boxed Integer and passed on as it is, so a null here reaches the target
        // unchanged.
        this.x = num;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listenerObject) {
        byte b = this.i;
        Integer num = this.x;
        PlayerInfo playerInfo = this.n;
        Player.Listener listener = (Player.Listener) listenerObject;
        // Tags 0 and 1 have their own targets; any other value, not only 2, goes to the last one.
        switch (b) {
            case 0:
                MediaControllerImplBase.p(playerInfo, num, listener);
                return;
            case 1:
                MediaControllerImplBase.b1(playerInfo, num, listener);
                return;
            default:
                MediaControllerImplBase.s1(playerInfo, num, listener);
                return;
        }
    }
}
