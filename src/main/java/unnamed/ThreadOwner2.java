/*
 * Linked nodes that record a thread: the no-argument constructor stores the current thread through
 * FutureBase.HELPER, while UNOWNED records none.
 */
package unnamed;

public final class ThreadOwner2 {

    public static final ThreadOwner2 UNOWNED = new ThreadOwner2(0);

    public volatile Thread owner;
    public volatile ThreadOwner2 next;

    public ThreadOwner2() {
        FutureBase.HELPER.setThread(this, Thread.currentThread());
    }

    // Sentinel constructor: records no thread.
    public ThreadOwner2(int unused) {}
}
