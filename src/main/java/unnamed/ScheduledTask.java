/*
 * Packs three different deferred jobs into one object, using untyped fields whose meaning depends
 * on the job. resolve schedules a Runnable or Callable on a delegate's scheduler; handle forwards
 * the fields to a Crashlytics deferred-proxy call; execute deletes a set of stored work items and
 * records a new time limit. The methods cast the fields without checking kind, so each instance
 * must be built with the types the method it is used for expects. The four-argument constructor is
 * laid out for execute.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// One class for several small tasks; kind selects which one this instance is.
public final class ScheduledTask implements ScheduledFutureResolver, DeferredValue.Handler, TaskRunner.Task {
    public final byte kind;
    public final Object owner;
    public final Object payload;
    /**
     * Despite its name, this holds the delay amount for resolve and the offset added to the clock
     * for execute.
     */
    public final long unit;
    public final Object value;

    /**
     * Fixes kind to 3 and maps uploader, items, context and delay onto the fields that execute
     * casts.
     */
    public ScheduledTask(EventUploader uploader, Iterable iterable, BackendContext context, long delay) {
        kind = 3;
        owner = uploader;
        payload = iterable;
        value = context;
        unit = delay;
    }

    public ScheduledTask(Object runnable, Object callable, long j, Object obj, byte b) {
        kind = b;
        owner = runnable;
        payload = callable;
        unit = j;
        value = obj;
    }

    @Override
    public final ScheduledFuture resolve(FutureCompleter completer) {
        switch (kind) {
            case 0:
                Runnable runnable = (Runnable) payload;
                DelegatingScheduler delegate = (DelegatingScheduler) this.owner;
                // value has to be a TimeUnit, which gives the meaning of unit: a unit of 5 with
                // SECONDS schedules the wrapped runnable after five seconds.
                return delegate.scheduler.schedule(new ScheduledRunnableTask(delegate, runnable, completer, (byte) 1), unit, (TimeUnit) value);
            // Any kind other than 0, including the 3 set by the four-argument constructor, is
            // treated as holding a Callable.
            default:
                Callable callable = (Callable) payload;
                DelegatingScheduler delegate2 = (DelegatingScheduler) this.owner;
                return delegate2.scheduler.schedule(new ScheduledCallableTask(delegate2, callable, completer, (byte) 0), unit, (TimeUnit) value);
        }
    }

    @Override
    public final void handle(ValueProvider provider) {
        // Casts owner and payload to String and value to StaticSessionData, so an instance used
        // here must have been built with those types.
        CrashlyticsNativeComponentDeferredProxy.a((String) owner, (String) payload, unit, (StaticSessionData) value, provider);
    }

    @Override
    public final Object execute() {
        EventUploader uploader = (EventUploader) owner;
        Iterable iterable = (Iterable) payload;
        BackendContext context = (BackendContext) value;
        WorkItemDao workItemDao = uploader.store;
        // The items are deleted before the limit is updated, using the same store.
        workItemDao.deleteAll(iterable);
        // The limit is the current clock time plus the stored offset: a time of 1000 and an offset
        // of 500 record 1500 for this context.
        workItemDao.setLimit(context, uploader.clock.getTime() + unit);
        return null;
    }
}
