/*
 * Turns an EPG refresh check into a one-argument function. The request registry, kind and time are
 * fixed at construction. Each call casts its argument to String and passes it to either canClaim
 * or claim on EpgRefreshRequests.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.tv.EpgRefreshRequests;

import kotlin.jvm.functions.Function1;

public final class EpgRefreshAction implements Function1 {
    public final byte selector;
    public final EpgRefreshRequests requests;
    public final EpgRefreshRequests.Kind kind;
    public final long time;

    @Override
    public final Object invoke(Object p0) {
        // selector picks which EpgRefreshRequests callback this instance forwards to
        switch (this.selector) {
            case 0:
                return EpgRefreshRequests.canClaim(this.requests, this.kind, this.time, (String)p0);
            // Any selector other than 0 takes the claim path, not only 1.
            default:
                return EpgRefreshRequests.claim(this.requests, this.kind, this.time, (String)p0);
        }
    }

    public EpgRefreshAction(EpgRefreshRequests requests2, EpgRefreshRequests.Kind kind2, long j, byte selector) {
        this.selector = selector;
        this.requests = requests2;
        this.kind = kind2;
        this.time = j;
    }

}
