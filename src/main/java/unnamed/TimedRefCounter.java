/*
 * Holds a reference count that starts at 1, with creation and last-use times set to the same
 * wall-clock millisecond; lastReleaseTime starts at 0 and the type is copied from the spec.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class TimedRefCounter {
    public final long createdTime;
    public long lastReleaseTime;
    public long lastUsedTime;
    public final AtomicInteger refCount;
    public final byte type;

    public TimedRefCounter(CounterSpec spec) {
        this.type = spec.type;
        this.createdTime = System.currentTimeMillis();
        this.lastUsedTime = this.createdTime;
        this.refCount = new AtomicInteger(1);
    }
}
