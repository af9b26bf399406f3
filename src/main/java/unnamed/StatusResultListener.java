/*
 * Passes a status update's payload to a StatusConsumer when the update's state is 3, 4 or 5, and
 * returns true. Other states and any failure return false without touching the target.
 */
package unnamed;

public final class StatusResultListener implements StatusListener {
    public final StatusConsumer target;

    public StatusResultListener(StatusConsumer target) {
        this.target = target;
    }

    @Override
    public final boolean onFailure(Exception exc) {
        return false;
    }

    @Override
    public final boolean onStatus(StatusUpdate statusUpdate) {
        int status = statusUpdate.state;
        if (status != 3 && status != 4 && status != 5) {
            return false;
        }
        this.target.complete(statusUpdate.payload);
        return true;
    }
}
