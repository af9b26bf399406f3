/*
 * Job-like completable task whose terminal flag is computed once in the constructor from its
 * parent chain. After attaching to the completion handler, the constructor reads its parent
 * handle. It then walks up through the parents for as long as each handle is a ChildJobHandle.
 * terminal becomes true only if some ancestor reports isTerminal, and false if there is no parent
 * link or the chain ends first. complete and completeExceptionally both go through makeCompleting,
 * passing either a unit value or a wrapped exception.
 */
package unnamed;

import sun.misc.Unsafe;

public class RetryPolicyBase extends SyncBase implements CompletableTask {
    public final boolean terminal;

    public RetryPolicyBase(FailureCallback completionHandler) {
        super(true);
        boolean result = true;
        initParent(completionHandler);
        // The parent handle is read with a volatile Unsafe load at the base class's field offset,
        // after initParent has run.
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        long offset = SyncBase.PARENT_HANDLE_OFFSET;
        JobHandle handle = (JobHandle) unsafe.getObjectVolatile(this, offset);
        JobNode node;
        if (handle instanceof ChildJobHandle) {
            node = (ChildJobHandle) handle;
        } else {
            node = null;
        }
        if (node != null) {
            JobNode parentNode;
            // walk up the parent chain until a parent reports true or the chain ends
            for (SyncBase parent = node.getJob(); !parent.isTerminal(); parent = parentNode.getJob()) {
                JobHandle parentHandle = (JobHandle) UnsafeAccess.UNSAFE.getObjectVolatile(parent, offset);
                if (parentHandle instanceof ChildJobHandle) {
                    parentNode = (ChildJobHandle) parentHandle;
                } else {
                    parentNode = null;
                }
                // A parent without a ChildJobHandle ends the chain before any ancestor qualified,
                // so the flag is false.
                if (parentNode == null) {
                    terminal = false;
                    return;
                }
            }
            terminal = result;
            return;
        }
        // Reached only when this job's own handle is not a ChildJobHandle.
        result = false;
        terminal = result;
    }

    @Override
    public final boolean completeExceptionally(Throwable e) {
        // The exception is wrapped together with false before being handed to makeCompleting,
        // whose result is returned.
        return makeCompleting(new WaitPolicy(e, false));
    }

    @Override
    public final boolean complete() {
        return makeCompleting(UnitValue.INSTANCE);
    }

    @Override
    public final boolean isTerminal() {
        return this.terminal;
    }

    @Override
    public final boolean isRetryable() {
        // Reports true regardless of state.
        return true;
    }
}
