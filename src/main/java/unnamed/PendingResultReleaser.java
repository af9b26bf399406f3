/*
 * When the garbage collector finalizes this holder, it passes the held pending result's zam()
 * value to BasePendingResult.zal and then runs the superclass finalizer.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingResultReleaser {
    public final BasePendingResult pendingResult;

    public PendingResultReleaser(BasePendingResult basePendingResult) {
        this.pendingResult = basePendingResult;
    }

    @Override // java.lang.Object
    public final void finalize() throws Throwable {
        BasePendingResult.zal(this.pendingResult.zam());
        super.finalize();
    }
}
