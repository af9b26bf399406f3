/*
 * Turns account-service callbacks into results for a waiting operation. The kind byte fixes which
 * callback this instance accepts: kind 0 handles zzb and kind 1 handles zzc, and any other pairing
 * throws UnsupportedOperationException.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.auth.account.zza;
import com.google.android.gms.common.api.Status;

public final class AccountCallback extends zza {
    public final byte kind;
    public final BaseServiceOperation callback;

    public AccountCallback(BaseServiceOperation callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void zzb(Account account) {
        switch (this.kind) {
            case 0:
                ((AddAccountOperation) this.callback).setResult(new AccountResult(account != null ? Status.D : AccountStatuses.FAILURE, account));
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void zzc(boolean enabled) {
        switch (this.kind) {
            case 1:
                ((EnableAuthenticatorOperation) this.callback).setResult(new StatusResult(enabled ? Status.D : AccountStatuses.FAILURE, (byte) 1));
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
