/*
 * Binds and unbinds Android services through a process-wide singleton that remembers which
 * ServiceConnection objects it bound. bindTracked first refuses targets in a stopped package. It
 * then binds DirectServiceConnection instances straight through, and records every other
 * connection in the map before binding, removing the record if binding fails or throws.
 * unbindTracked removes a record when it unbinds, and on every path swallows the IllegalArgument,
 * IllegalState and NoSuchElement exceptions that unbindService may raise.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ServiceConnectionTracker {
    public static volatile ServiceConnectionTracker instance;
    public static final Object instanceLock = new Object();
    public final ConcurrentHashMap bindings = new j$.util.concurrent.ConcurrentHashMap();

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static ServiceConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ServiceConnectionTracker();
                }
            }
        }
        ServiceConnectionTracker serviceConnectionTracker = instance;
        Checks.notNull(serviceConnectionTracker);
        return serviceConnectionTracker;
    }

    public final void unbindTracked(Context context, ServiceConnection serviceConnection) {
        if (!(serviceConnection instanceof DirectServiceConnection)) {
            ConcurrentHashMap concurrentHashMap = this.bindings;
            // A tracked entry maps the connection to itself. The finally block removes it even
            // when unbindService throws something not caught here.
            if (concurrentHashMap.containsKey(serviceConnection)) {
                try {
                    try {
                        context.unbindService((ServiceConnection) this.bindings.get(serviceConnection));
                    } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
                    }
                    return;
                } finally {
                    concurrentHashMap.remove(serviceConnection);
                }
            }
        }
        // Direct and untracked connections are still unbound. A connection that was never bound
        // only runs into the swallowed exceptions.
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    public final boolean bindTracked(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        boolean bindService;
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // Refuse to bind into a package that is in the stopped state.
                if ((PackageManagerWrappers.forContext(context).getApplicationInfo(0, packageName).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (serviceConnection instanceof DirectServiceConnection) {
            if (executor == null) {
                executor = null;
            }
            // The executor overload of bindService exists only from API 29, so older devices, or a
            // null executor, use the classic overload.
            return (Build.VERSION.SDK_INT < 29 || executor == null) ? context.bindService(intent, serviceConnection, i) : context.bindService(intent, i, executor, serviceConnection);
        }
        ConcurrentHashMap concurrentHashMap = this.bindings;
        // Rebinding the very same instance is not logged. The warning fires only when an equal but
        // distinct connection is already recorded, and that earlier entry is kept.
        ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap.putIfAbsent(serviceConnection, serviceConnection);
        if (serviceConnection2 != null && serviceConnection != serviceConnection2) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction()));
        }
        if (executor == null) {
            executor = null;
        }
        try {
            bindService = (Build.VERSION.SDK_INT < 29 || executor == null) ? context.bindService(intent, serviceConnection, i) : context.bindService(intent, i, executor, serviceConnection);
        } catch (Throwable e) {
            // The two-argument remove deletes the entry only if it still maps to this connection,
            // then the failure is rethrown unchanged.
            concurrentHashMap.remove(serviceConnection, serviceConnection);
            throw e;
        }
        if (!bindService) {
            // A false result drops the record, so a later unbindTracked treats this connection as
            // untracked.
            concurrentHashMap.remove(serviceConnection, serviceConnection);
            return false;
        }
        return bindService;
    }
}
