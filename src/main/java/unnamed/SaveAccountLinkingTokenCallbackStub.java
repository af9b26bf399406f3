/*
 * Binder stub that receives the reply to a save-account-linking-token request and completes the
 * wrapped task with the result, or fails it with an exception made from the status.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;
import com.google.android.gms.common.api.Status;

public final class SaveAccountLinkingTokenCallbackStub extends BinderStub implements AccountLinkingCallback {
    public final TaskSource callback;

    public SaveAccountLinkingTokenCallbackStub(TaskSource taskCompletionSource) {
        super("com.google.android.gms.auth.api.identity.internal.ISaveAccountLinkingTokenCallback");
        this.callback = taskCompletionSource;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only code 1 is handled; other codes return false and leave the task untouched.
        if (code != 1) {
            return false;
        }
        Status status = (Status) ParcelUtils2.readTypedObject(data, Status.CREATOR);
        SaveAccountLinkingTokenResult saveAccountLinkingTokenResult = (SaveAccountLinkingTokenResult) ParcelUtils2.readTypedObject(data, SaveAccountLinkingTokenResult.CREATOR);
        ParcelUtils2.finishReading(data);
        // When status.l() returns true the result completes the task, otherwise the exception
        // does. Either way the transaction counts as handled.
        boolean success = status.l();
        TaskSource taskCompletionSource = this.callback;
        if (success) {
            taskCompletionSource.setResult(saveAccountLinkingTokenResult);
            return true;
        }
        taskCompletionSource.setException(ApiExceptions.fromStatus(status));
        return true;
    }
}
