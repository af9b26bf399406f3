/*
 * Connects Android service binding to a connection client tagged with a connection id. On connect,
 * it stores a broker interface built from the binder under the client's lock, then reports
 * success. On disconnect, it clears the interface under the same lock and posts a message to the
 * client's handler.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceConnectionListener implements ServiceConnection {
    public final ConnectionClient client;
    public final int connectionId;

    public ServiceConnectionListener(ConnectionClient connectionClient, int i) {
        this.client = connectionClient;
        this.connectionId = i;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ConnectionClient connectionClient = this.client;
        if (iBinder == null) {
            // A null binder reports a fixed failure code and leaves the stored interface
            // untouched.
            connectionClient.zzf(16);
            return;
        }
        synchronized (connectionClient.zzh()) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // Uses the in-process implementation when the binder returns one of the right type.
            // Otherwise it wraps the binder in a proxy.
            connectionClient.zzi((queryLocalInterface == null || !(queryLocalInterface instanceof ServiceInterface)) ? new GmsServiceBrokerProxy(iBinder) : (ServiceInterface) queryLocalInterface);
        }
        // Reported after the lock is released, with 0 as the result code and this listener's id.
        this.client.zzb(0, null, this.connectionId);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ConnectionClient connectionClient = this.client;
        synchronized (connectionClient.zzh()) {
            connectionClient.zzi(null);
        }
        ConnectionClient connectionClient2 = this.client;
        int i = this.connectionId;
        Handler handler = connectionClient2.zzb;
        // The id travels as arg1 and 1 as arg2. The client acts on the message later, on its
        // handler's looper.
        handler.sendMessage(handler.obtainMessage(6, i, 1));
    }
}
