package unnamed;

/**
 * Passes lifecycle events to one observer and tracks the state the observer has reached.
 */
public final class LifecycleEventDispatcher {
    public LifecycleDefaults currentState;
    public StateChangeObserver observer;

    public final void dispatchEvent(LifecycleHost lifecycleOwner, LifecycleEvent lifecycleEvent) {
        LifecycleDefaults targetState = lifecycleEvent.getTargetState();
        LifecycleDefaults currentState = this.currentState;
        // The observer sees the lower of the two states while it handles the event.
        this.currentState = targetState.compareTo(currentState) < 0 ? targetState : currentState;
        this.observer.onStateChanged(lifecycleOwner, lifecycleEvent);
        // The target state is set only after the observer returns, so an exception thrown by the
        // observer leaves the lower state in place.
        this.currentState = targetState;
    }
}
