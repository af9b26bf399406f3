/*
 * Provider that builds a new SuspendProcessor on every get. It combines the coroutine context
 * stored in a ValueHolder with the settings and preference store fetched from two typed providers.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineScopedProvider implements InstanceProvider {
    public final ValueHolder coroutineScopeProvider;
    public final TypedProvider applicationProvider;
    public final TypedProvider contextProvider;

    public CoroutineScopedProvider(ValueHolder coroutineScopeProvider, TypedProvider applicationProvider, TypedProvider contextProvider) {
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.applicationProvider = applicationProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // The holder's value is read at get time rather than at construction, so a value set after
        // construction is still picked up.
        CoroutineContext coroutineContext = (CoroutineContext) this.coroutineScopeProvider.value;
        ProcessorSettings settings = (ProcessorSettings) this.applicationProvider.get();
        return new SuspendProcessor(coroutineContext, settings, (PreferenceStore) this.contextProvider.get());
    }
}
