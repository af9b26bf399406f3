/*
 * Receives binder transactions for the remote-display callback interface and turns each one into a
 * call on an abstract method that subclasses implement. The constructor hands the interface
 * descriptor to the base stub. zza decodes the parcel for transaction codes 1 through 5 in a fixed
 * field order, runs the no-remaining-data check, calls the matching zz method and writes a
 * no-exception reply.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public abstract class CastRemoteDisplayCallbacksStub extends BinderStubBase implements RemoteDisplayCallbacks {

    public CastRemoteDisplayCallbacksStub() {
        super("com.google.android.gms.cast.remote_display.ICastRemoteDisplayCallbacks");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        ApiMetadata apiMetadata;
        Surface surface;
        boolean flag;
        int firstValue;
        // Fields are read in a fixed order for each code: code 1 reads two ints, a Surface and
        // metadata; code 2 reads an int and metadata; codes 3 and 4 read only metadata; code 5
        // reads a boolean and then metadata.
        if (code != 1) {
            if (code == 2) {
                firstValue = data.readInt();
                ApiMetadata apiMetadata2 = (ApiMetadata) ParcelHelper.readTypedObject(data, ApiMetadata.CREATOR);
                // In every branch the remaining-data check runs after all reads and before the
                // callback.
                ParcelHelper.enforceNoDataAvail(data);
                zzd(firstValue, apiMetadata2);
            } else if (code == 3) {
                apiMetadata = (ApiMetadata) ParcelHelper.readTypedObject(data, ApiMetadata.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                zzf(apiMetadata);
            } else if (code == 4) {
                apiMetadata = (ApiMetadata) ParcelHelper.readTypedObject(data, ApiMetadata.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                zzc(apiMetadata);
            } else {
                if (code != 5) {
                    return false;
                }
                flag = ParcelHelper.readBoolean(data);
                apiMetadata = (ApiMetadata) ParcelHelper.readTypedObject(data, ApiMetadata.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                zze(flag, apiMetadata);
            }
        } else {
            firstValue = data.readInt();
            int secondValue = data.readInt();
            surface = (Surface) ParcelHelper.readTypedObject(data, Surface.CREATOR);
            apiMetadata = (ApiMetadata) ParcelHelper.readTypedObject(data, ApiMetadata.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            zzb(firstValue, secondValue, surface, apiMetadata);
        }
        // Reached only for the five handled codes, and only after the callback returns, so an
        // exception thrown by a callback skips this write.
        reply.writeNoException();
        return true;
    }
}
