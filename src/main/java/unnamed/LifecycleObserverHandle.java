/*
 * Registers a saved-state provider under a key and follows a lifecycle until it is destroyed.
 * attach may run only while detached: it marks the handle, observes the lifecycle and registers
 * the holder's provider with the registry. An ON_DESTROY event clears the flag and removes the
 * observer, after which attach may be called again.
 */
package unnamed;

public final class LifecycleObserverHandle implements StateChangeObserver, AutoCloseable {
    public boolean attached;
    public final String key;
    public final SavedStateHolder holder;

    public LifecycleObserverHandle(String str, SavedStateHolder holder) {
        this.key = str;
        this.holder = holder;
    }

    @Override
    public final void close() {
    }

    public final void attach(StateRegistry registry, ObservableLifecycle lifecycle) {
        if (!this.attached) {
            this.attached = true;
            lifecycle.addObserver(this);
            // The holder's provider object is cast to StateProvider, so any other type there fails
            // here, after the observer has already been added.
            StateProvider provider = (StateProvider) this.holder.state.provider;
            registry.registerProvider(this.key, provider);
            return;
        }
        // A second attach without an intervening destroy reaches
        // ExceptionHelpers.throwIllegalStateMessage instead of registering twice.
        ExceptionHelpers.throwIllegalStateMessage("Already attached to lifecycleOwner");
    }

    @Override
    public final void onStateChanged(LifecycleProvider lifecycleOwner, LifecycleEventType lifecycleEvent) {
        // All other lifecycle events are ignored.
        if (lifecycleEvent == LifecycleEventType.ON_DESTROY) {
            this.attached = false;
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
}
