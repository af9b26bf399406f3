/*
 * Binder callback stub. On transaction code 1 it reads a possibly null Status and a boolean from
 * the parcel and hands both to the stored task completion.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public final class OngoingSmsRequestStub extends BinderStub implements OngoingSmsCallback {
    public final TaskCompletion callback;

    public OngoingSmsRequestStub(TaskCompletion completion) {
        super("com.google.android.gms.auth.api.phone.internal.IOngoingSmsRequestCallback", (byte) 0);
        this.callback = completion;
    }

    @Override
    public final boolean handleTransaction(int i, Parcel parcel) {
        // Any other code is reported as unhandled by returning false.
        if (i != 1) {
            return false;
        }
        int state = ParcelReader.STATE;
        // A leading int of 0 means no Status was written, so null is passed on.
        Status status = (Status) (parcel.readInt() == 0 ? null : Status.CREATOR.createFromParcel(parcel));
        boolean z = parcel.readInt() != 0;
        ParcelReader.finishRead(parcel);
        ParcelWriter.completeTask(status, z, this.callback);
        return true;
    }
}
