/*
 * Finishes one start request of a service by asking the service to stop for its start id. Only
 * when that returns true does it log and complete the intent that started it.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;

public final class ServiceStopRunnable implements Runnable {
    public final CastCallbackBridge serviceHolder;
    public final int startId;
    public final ServiceLogger logger;
    public final Intent intent;

    public ServiceStopRunnable(CastCallbackBridge serviceHolder, int startId, ServiceLogger logger, Intent intent) {
        this.serviceHolder = serviceHolder;
        this.startId = startId;
        this.logger = logger;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // The holder's target must be a Service that also implements ServiceStopper, as both casts
        // require.
        Service service = (Service)this.serviceHolder.target;
        ServiceStopper stopper = (ServiceStopper)service;
        int startId = this.startId;
        if (stopper.stopForStartId(startId)) {
            this.logger.debug.logValue(startId, "Local AppMeasurementService processed last upload request. StartId");
            ServiceLogger componentLogger = ServiceComponents.initialize(service, null, null, null).logger;
            // The component logger goes through checkInitialized before its debug channel is used.
            ServiceComponents.checkInitialized(componentLogger);
            componentLogger.debug.log("Completed wakeful intent.");
            stopper.completeIntent(this.intent);
        }
    }
}
