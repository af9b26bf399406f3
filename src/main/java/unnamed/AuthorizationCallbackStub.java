/*
 * Receives an authorization reply over a Binder transaction and settles the wrapped task with
 * either the result or an exception built from the status.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.common.api.Status;

public final class AuthorizationCallbackStub extends BinderStub implements BinderCallbackInterface {
    public final TaskSource callback;

    public AuthorizationCallbackStub(TaskSource taskCompletionSource) {
        super("com.google.android.gms.auth.api.identity.internal.IAuthorizationCallback");
        this.callback = taskCompletionSource;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only transaction code 1 is handled; any other code returns false, so the call is
        // reported as not handled.
        if (code != 1) {
            return false;
        }
        // Status is read before the result, so this order must match how the reply parcel was
        // written.
        Status status = (Status) ParcelUtils2.readTypedObject(data, Status.CREATOR);
        AuthorizationResult authorizationResult = (AuthorizationResult) ParcelUtils2.readTypedObject(data, AuthorizationResult.CREATOR);
        ParcelUtils2.finishReading(data);
        boolean success = status.l();
        TaskSource taskCompletionSource = this.callback;
        if (success) {
            taskCompletionSource.setResult(authorizationResult);
            return true;
        }
        taskCompletionSource.setException(ApiExceptions.fromStatus(status));
        return true;
    }
}
