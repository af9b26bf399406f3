/*
 * Shared supplier that creates a new single-thread scheduled executor on every get, built with the
 * shared scheduler thread factory. It returns the executor as a listening scheduled executor and
 * wraps it when it does not already implement that interface.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

public final class ScheduledExecutorSupplier implements Supplier {
    public static final ScheduledExecutorSupplier INSTANCE;

    @Override
    public final Object get() {
        final Object defaults = ExecutorDefaults.DEFAULT;
        final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.SCHEDULER_FACTORY);
        if (scheduledExecutorService instanceof ListeningScheduledExecutorService) {
            return (ListeningScheduledExecutorService)scheduledExecutorService;
        }
        return new ScheduledExecutorWrapper(scheduledExecutorService);
    }
    
    static {
        INSTANCE = new ScheduledExecutorSupplier();
    }
}
