/*
 * Client-side Binder proxy that sends a service request and its callbacks to a remote broker in
 * one synchronous transaction. Any exception the remote side reports is raised here.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class GmsServiceBrokerProxy implements BrokerInterface {
   public final IBinder remote;

   @Override
   public void requestService(ServiceCallbacks callbacks, ServiceRequest request) {
      try {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            data.writeStrongBinder(callbacks);
            // The int 1 marks the parcelable as present before its body is written, following the
            // usual AIDL layout for a non-null argument.
            data.writeInt(1);
            ParcelCreator.writeToParcel(request, data, 0);
            this.remote.transact(46, data, reply, 0);
            // readException rethrows an error recorded by the remote side. The finally block
            // recycles both parcels either way.
            reply.readException();
         } finally {
            reply.recycle();
            data.recycle();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   public GmsServiceBrokerProxy(IBinder remote) {
      this.remote = remote;
   }

   // rethrows checked exceptions such as RemoteException unchanged
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
