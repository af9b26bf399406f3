/*
 * Turns session error and disconnect callbacks into a finished pending result. Each path logs the
 * event, calls onCompleted on the pending result's owner, and then sets a result whose status
 * depends on the callback.
 */
package unnamed;

import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.common.api.Status;

public final class CastResultCallback extends SessionCallbackBase {
    public final SessionPendingResult pendingResult;

    public CastResultCallback(SessionPendingResult sessionPendingResult) {
        this.pendingResult = sessionPendingResult;
    }

    /**
     * The error code is only logged. The result always carries the fixed status Status.F, whatever
     * code arrives.
     */
    @Override
    public final void zzd(int i, CallbackInfo callbackInfo) {
        Logger logger = CastLogging.logger;
        Object[] objArr = {i};
        CastLogging.logger.d("onError: %d", objArr);
        SessionPendingResult sessionPendingResult = this.pendingResult;
        sessionPendingResult.owner.onCompleted();
        sessionPendingResult.setResult(new SessionResult2(Status.F));
    }

    /**
     * Runs the same sequence as the error path, but sets the status to Status.D.
     */
    @Override
    public final void zzf(CallbackInfo callbackInfo) {
        CastLogging.logger.d("onDisconnected");
        SessionPendingResult sessionPendingResult = this.pendingResult;
        sessionPendingResult.owner.onCompleted();
        sessionPendingResult.setResult(new SessionResult2(Status.D));
    }
}
