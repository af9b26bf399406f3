/*
 * Tracks a finishing state through three fields: a completing flag, a root cause and a holder for
 * further exceptions, each read and written through Unsafe at offsets resolved once in the static
 * initializer. addException records the first throwable as the root cause and collects later
 * distinct ones in the holder, which moves from null to a single Throwable to an ArrayList.
 * sealExceptions drains the holder into a list headed by the root cause, then replaces the holder
 * with Bits.SEALED. isActive and isCancelling both depend only on whether a root cause is set.
 */
package unnamed;

import java.util.ArrayList;

import sun.misc.Unsafe;

public final class JobFinishingState implements JobState {

    // Field offsets used for volatile access through Unsafe.
    public static final long isCompletingOffset;
    public static final long rootCauseOffset;
    public static final long exceptionsOffset;

    /**
     * The constructor sets this to 0, and isCompleting reports true only when it equals 1.
     */
    private volatile int _isCompleting$volatile;
    private volatile Object _exceptionsHolder$volatile;
    /**
     * A non-null value means cancelling. The constructor stores whatever throwable it receives,
     * null included.
     */
    private volatile Object _rootCause$volatile;

    public final NodeList2 list;

    static {
        try {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            isCompletingOffset = unsafe.objectFieldOffset(JobFinishingState.class.getDeclaredField("_isCompleting$volatile"));
            rootCauseOffset = unsafe.objectFieldOffset(JobFinishingState.class.getDeclaredField("_rootCause$volatile"));
            exceptionsOffset = unsafe.objectFieldOffset(JobFinishingState.class.getDeclaredField("_exceptionsHolder$volatile"));
        } catch (Throwable th) {
            // A failed field lookup leaves class initialization as the original throwable, without
            // being wrapped.
            throw rethrow(th);
        }
    }

    public JobFinishingState(NodeList2 nodeList2, Throwable th) {
        this.list = nodeList2;
        this._isCompleting$volatile = 0;
        this._rootCause$volatile = th;
    }

    public final void addException(Throwable th) {
        Throwable rootCause = getRootCause();
        // With no root cause yet, th becomes the root cause and the holder is left untouched.
        if (rootCause == null) {
            UnsafeAccess.UNSAFE.putObjectVolatile(this, rootCauseOffset, th);
            return;
        }
        // Identity checks stop the root cause or the single held throwable from being recorded
        // twice. Throwables that are equal but not the same instance are still added.
        if (th == rootCause) {
            return;
        }
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        long offset = exceptionsOffset;
        Object objectVolatile = unsafe.getObjectVolatile(this, offset);
        if (objectVolatile == null) {
            unsafe.putObjectVolatile(this, offset, th);
            return;
        }
        if (!(objectVolatile instanceof Throwable)) {
            if (objectVolatile instanceof ArrayList) {
                ((ArrayList) objectVolatile).add(th);
                return;
            } else {
                // A holder that is neither null, a Throwable nor an ArrayList is reported through
                // throwIllegalStateMessage.
                ExceptionHelpers.throwIllegalStateMessage(StringHelpers.concat(objectVolatile, "State is "));
                return;
            }
        }
        if (th == objectVolatile) {
            return;
        }
        // On the second distinct exception, the held throwable and th move into a new list. For
        // example, holder e1 plus th e2 becomes [e1, e2].
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(objectVolatile);
        arrayList.add(th);
        unsafe.putObjectVolatile(this, offset, arrayList);
    }

    public final Throwable getRootCause() {
        return (Throwable) UnsafeAccess.UNSAFE.getObjectVolatile(this, rootCauseOffset);
    }

    public final boolean isCancelling() {
        return getRootCause() != null;
    }

    public final boolean isCompleting() {
        return UnsafeAccess.UNSAFE.getIntVolatile(this, isCompletingOffset) == 1;
    }

    public final ArrayList sealExceptions(Throwable th) {
        ArrayList arrayList;
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        long offset = exceptionsOffset;
        Object objectVolatile = unsafe.getObjectVolatile(this, offset);
        if (objectVolatile == null) {
            arrayList = new ArrayList(4);
        } else if (objectVolatile instanceof Throwable) {
            ArrayList arrayList2 = new ArrayList(4);
            arrayList2.add(objectVolatile);
            arrayList = arrayList2;
        } else {
            if (!(objectVolatile instanceof ArrayList)) {
                ExceptionHelpers.throwIllegalStateMessage(StringHelpers.concat(objectVolatile, "State is "));
                return null;
            }
            arrayList = (ArrayList) objectVolatile;
        }
        // The root cause is inserted at index 0, and th is appended unless it equals the root
        // cause. For example, holder [e1, e2], root r and th e3 give [r, e1, e2, e3]; if the
        // holder was already a list, that same list is mutated and returned.
        Throwable rootCause = getRootCause();
        if (rootCause != null) {
            arrayList.add(0, rootCause);
        }
        if (th != null) {
            if (!th.equals(rootCause)) {
                arrayList.add(th);
            }
        }
        // The holder is replaced by the marker, so the returned list is no longer reachable
        // through this object.
        unsafe.putObjectVolatile(this, offset, Bits.SEALED);
        return arrayList;
    }

    @Override
    public final NodeList2 getList() {
        return this.list;
    }

    @Override
    public final boolean isActive() {
        return getRootCause() == null;
    }

    @Override
    public final String toString() {
        return "Finishing[cancelling=" + isCancelling() + ", completing=" + isCompleting() + ", rootCause=" + getRootCause() + ", exceptions=" + UnsafeAccess.UNSAFE.getObjectVolatile(this, exceptionsOffset) + ", list=" + this.list + ']';
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
