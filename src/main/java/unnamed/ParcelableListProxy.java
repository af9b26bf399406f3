/*
 * Binder proxy whose writeList writes the list into a freshly obtained parcel as a typed list and
 * hands it to send. The constructor passes binder, description and flag to AidlProxyBase.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class ParcelableListProxy extends AidlProxyBase implements ParcelableListService {
    @Override
    public final void writeList(List value) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeTypedList(value);
        send(parcel);
    }

    public ParcelableListProxy(IBinder binder, String description, byte b) {
        super(binder, description, b);
    }
}
