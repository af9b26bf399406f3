/*
 * Forwards each measurement event to a listener that may sit across a process boundary. If the
 * listener throws RemoteException, the error goes to the service's runtime error log when a
 * runtime is present, and is otherwise dropped, so it never reaches the caller.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

/**
 * Pairs the service, used only for error logging, with the listener that receives the events.
 */
public final class AppEventForwarder implements MeasurementListener {
    public final AppMeasurementDynamiteService service;
    public final MeasurementEventListener listener;

    public AppEventForwarder(AppMeasurementDynamiteService service, MeasurementEventListener listener) {
        super();
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(String eventType, String eventName, Bundle eventData, long timestamp) {
        try {
            this.listener.onEvent(eventType, eventName, eventData, timestamp);
        } catch (RemoteException exception) {
            // The runtime can be null, for example before the service has one, so a failed
            // delivery is then silently dropped.
            MeasurementRuntime runtime = this.service.c;
            if (runtime != null) {
                EventLogger logger = runtime.logger;
                // Must run before the logger is used; it checks that the logger component is
                // ready.
                MeasurementRuntime.checkInitialized(logger);
                logger.errorLog.log(exception, "Event listener threw exception");
            }
        }

    }
}
