/*
 * Pairs a Lifecycle with an observer and registers that observer on the lifecycle during
 * construction.
 */
package unnamed;

public final class ObserverBinding {

    public LifecycleObserver observer;

    public ObserverBinding(Lifecycle lifecycle, LifecycleObserver lifecycleObserver) {
        this.lifecycle = lifecycle;
        this.observer = lifecycleObserver;
        lifecycle.addObserver(lifecycleObserver);
    }

    public final Lifecycle lifecycle;
}
