/*
 * Base for client-side Binder proxies. It keeps the remote IBinder and the interface descriptor,
 * builds request parcels stamped with that descriptor, and sends them synchronously. readException
 * turns an exception written by the remote side into a local throw. Both send methods take
 * ownership of the request parcel and recycle it in their finally blocks.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    public RemoteInterfaceBase(IBinder binder, String interfaceName) {
        this.binder = binder;
        this.descriptor = interfaceName;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Callers write their arguments after the token and hand the parcel to a transact method,
     * which recycles it.
     */
    public final Parcel obtainRequest() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // the caller recycles the returned reply
    public final Parcel transactForReply(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // Flag 0 makes the call synchronous, so the reply is filled in before readException
            // inspects it.
            this.binder.transact(code, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException runtimeException) {
            // Recycles the reply on a RuntimeException, so the caller only ever receives it on
            // success.
            obtain.recycle();
            throw runtimeException;
        } finally {
            parcel.recycle();
        }
    }

    public final void transactNoReply(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
