package unnamed;

/**
 * Keeps at most one delivery of the pending value scheduled, however often the value is set.
 */
public class LatchedValueSetter extends PendingValue {
    public final void setValue(Object newValue) {
        boolean wasUnset;
        synchronized (this.lock) {
            // The check and the write share the lock, so only the caller that finds the slot UNSET
            // posts a delivery.
            wasUnset = this.pending == PendingValue.UNSET;
            this.pending = newValue;
        }
        // A delivery is already scheduled when a value was pending.
        if (!wasUnset) {
            return;
        }
        // Posted outside the lock; the delivery task reads whatever value is pending when it runs.
        ServiceLocator.getInstance().postToMainThread(this.postValueTask);
    }
}
