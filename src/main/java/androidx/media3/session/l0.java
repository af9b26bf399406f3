/*
 * Listener event that passes one stored PlayerInfo and each Player.Listener to a static target in
 * MediaControllerImplBase picked by a byte tag. One class covers many different listener
 * notifications, and the tag alone decides which one is fired. All targets take the same two
 * arguments in the same order, so only the choice of method changes between tags. Nothing checks
 * the tag range, so a caller that passes a tag nobody expects still gets a call, namely to the
 * default target.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class l0 implements ListenerSet.Event {
    public final byte i;
    public final PlayerInfo n;

    /**
     * The tag is the last parameter even though it is assigned first; the PlayerInfo is stored
     * unchanged.
     */
    public l0(PlayerInfo playerInfo, byte b) {
        this.i = b;
        this.n = playerInfo;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listenerObject) {
        byte b = this.i;
        PlayerInfo playerInfo = this.n;
        // ListenerSet supplies listeners as Object; anything other than a Player.Listener fails
        // here before any branch runs.
        Player.Listener listener = (Player.Listener) listenerObject;
        // There are twenty-one explicit cases, 0 through 20; for example, tag 21 or a negative tag
        // falls to the default target A.
        switch (b) {
            case 0:
                MediaControllerImplBase.d1(playerInfo, listener);
                return;
            case 1:
                MediaControllerImplBase.g0(playerInfo, listener);
                return;
            case 2:
                MediaControllerImplBase.O0(playerInfo, listener);
                return;
            case 3:
                MediaControllerImplBase.l0(playerInfo, listener);
                return;
            case 4:
                MediaControllerImplBase.M(playerInfo, listener);
                return;
            case 5:
                MediaControllerImplBase.Y(playerInfo, listener);
                return;
            case 6:
                MediaControllerImplBase.A0(playerInfo, listener);
                return;
            case 7:
                MediaControllerImplBase.y0(playerInfo, listener);
                return;
            case 8:
                MediaControllerImplBase.s0(playerInfo, listener);
                return;
            case 9:
                MediaControllerImplBase.p0(playerInfo, listener);
                return;
            case 10:
                MediaControllerImplBase.T0(playerInfo, listener);
                return;
            case 11:
                MediaControllerImplBase.m(playerInfo, listener);
                return;
            case 12:
                MediaControllerImplBase.J(playerInfo, listener);
                return;
            case 13:
                MediaControllerImplBase.v0(playerInfo, listener);
                return;
            case 14:
                MediaControllerImplBase.H(playerInfo, listener);
                return;
            case 15:
                MediaControllerImplBase.j0(playerInfo, listener);
                return;
            case 16:
                MediaControllerImplBase.e1(playerInfo, listener);
                return;
            case 17:
                MediaControllerImplBase.V0(playerInfo, listener);
                return;
            case 18:
                MediaControllerImplBase.Z(playerInfo, listener);
                return;
            case 19:
                MediaControllerImplBase.j(playerInfo, listener);
                return;
            case 20:
                MediaControllerImplBase.r1(playerInfo, listener);
                return;
            // Reached by any value outside 0 to 20, so it doubles as the catch-all for unexpected
            // tags.
            default:
                MediaControllerImplBase.A(playerInfo, listener);
                return;
        }
    }
}
