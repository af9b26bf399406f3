/*
 * Wraps a pending continuation on behalf of an OwnedLock and passes nearly every call straight to
 * the delegate. The two resume paths that take a cancellation handler swap the caller's handler
 * for one bound to the owner and this wrapper. They also clear the owner's OWNER slot: tryResume
 * does so only when the delegate hands back a token, and resumeWithHandler always does so before
 * resuming.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ContinuationDelegate implements ResumableContinuation, SegmentWaiter {
    public final PendingSink delegate;
    public final OwnedLock owner;

    public ContinuationDelegate(OwnedLock owner, PendingSink delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void attachSegment(WaitSegment segment, int index) {
        this.delegate.attachSegment(segment, index);
    }

    @Override
    public final boolean cancel(Throwable cause) {
        return this.delegate.cancel(cause);
    }

    @Override
    public final ResumeToken tryResume(Object value, Function3 onCancellation) {
        ResumeToken token = this.delegate.tryResumeWith((UnitValue) value, new TryResumeCancelHandler(this.owner, this));
        // A null token means the delegate did not take the resume, so the owner slot is left
        // unchanged.
        if (token != null) {
            OwnedLock.OWNER.set(this.owner, null);
        }
        return token;
    }

    @Override
    public final void onCancel(Function1 handler) {
        this.delegate.onCancel(handler);
    }

    @Override
    public final void resume(Object value, Function1 onCancellation) {
        // The caller's onCancellation is ignored, and the delegate resumes with no handler.
        this.delegate.resume((UnitValue) value, null);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.context;
    }

    @Override
    public final void resumeWithHandler(Object value, Function3 onCancellation) {
        OwnedLock.OWNER.set(this.owner, null);
        this.delegate.resume((UnitValue) value, new ResumeCancelHandler(this.owner, this));
    }

    @Override
    public final boolean isActive() {
        // Counts as active only while the delegate's state is still an IncompleteState.
        return this.delegate.getState() instanceof IncompleteState;
    }

    @Override
    public final void completeResume(Object token) {
        this.delegate.completeResume(token);
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }
}
