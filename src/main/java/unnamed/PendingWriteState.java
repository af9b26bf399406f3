/*
 * Slot state that claims one index from a WriteQueue in allocate and hands it back in free, using
 * -1 to mean no index is held.
 */
package unnamed;

public final class PendingWriteState extends WriteState {
    public long pendingOffset = -1L;
    public PendingSink pendingSink;

    @Override
    public final boolean allocate(WriteRequest writeRequest) {
        WriteQueue queue = (WriteQueue) writeRequest;
        // A slot that already holds an index refuses a second allocation.
        if (this.pendingOffset >= 0) {
            return false;
        }
        long index = queue.currentIndex;
        // Lowers the queue's minimum index when this claim falls below it.
        if (index < queue.minIndex) {
            queue.minIndex = index;
        }
        this.pendingOffset = index;
        return true;
    }

    @Override
    public final ContinuationHandle[] free(WriteRequest writeRequest) {
        WriteQueue queue = (WriteQueue) writeRequest;
        long j = this.pendingOffset;
        // The offset and sink are reset before releaseIndex, so the slot can be allocated again.
        // The continuations returned come from the queue.
        this.pendingOffset = -1L;
        this.pendingSink = null;
        return queue.releaseIndex(j);
    }
}
