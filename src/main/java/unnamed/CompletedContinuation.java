/*
 * Immutable value record holding a result, an optional cancellation handler, an optional
 * onCancellation callback, an idempotent-resume object and a cancellation cause. The five-argument
 * constructor sets each field directly. The mask-taking constructor and copy both use a bit mask
 * in which set bits 2, 4 and 16 choose a default instead of the passed parameter. equals and
 * hashCode use all five fields, so two records are equal only when each pair of fields is equal or
 * both are null.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function3;

public final class CompletedContinuation {

    public final Object result;

    public final CancellationHandler cancelHandler;

    public final Function3 onCancellation;

    public final Object idempotentResume;

    public final Throwable cancelCause;

    /**
     * Bit 2 nulls cancelHandler, bit 4 nulls onCancellation and bit 16 nulls the cause, while
     * idempotentResume is always null here. Example: mask 6 with a non-null exception gives a
     * record holding only the result and that exception.
     */
    public CompletedContinuation(Object obj, CancellationHandler cancelHandler, Function3 function3, CancellationException cancellationException, int i) {
        this(obj, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : function3, null, (i & 16) != 0 ? null : cancellationException);
    }

    /**
     * result, onCancellation and idempotentResume are always carried over. Bit 2 of the mask keeps
     * the old handler instead of the passed one, and bit 16 keeps the old cause instead of the
     * passed exception. Example: mask 2 keeps the handler and replaces only the cause.
     */
    public static CompletedContinuation copy(CompletedContinuation completedContinuation, CancellationHandler cancelHandler, CancellationException cancellationException, int i) {
        Object obj = completedContinuation.result;
        if ((i & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        CancellationHandler cancelHandler2 = cancelHandler;
        Function3 function3 = completedContinuation.onCancellation;
        Object obj2 = completedContinuation.idempotentResume;
        Throwable cancelCause = (i & 16) != 0 ? completedContinuation.cancelCause : cancellationException;
        return new CompletedContinuation(obj, cancelHandler2, function3, obj2, cancelCause);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) obj;
        if (!ObjectEquality.areEqual(this.result, completedContinuation.result) || !ObjectEquality.areEqual(this.cancelHandler, completedContinuation.cancelHandler) || !ObjectEquality.areEqual(this.onCancellation, completedContinuation.onCancellation) || !ObjectEquality.areEqual(this.idempotentResume, completedContinuation.idempotentResume) || !ObjectEquality.areEqual(this.cancelCause, completedContinuation.cancelCause)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Object obj = this.result;
        // Hash with a multiplier of 31 over the five fields in declaration order, counting null as
        // 0. It covers the same fields that equals compares.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        CancellationHandler cancelHandler = this.cancelHandler;
        int hashCode2 = (hashCode + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
        Function3 function3 = this.onCancellation;
        int hashCode3 = (hashCode2 + (function3 == null ? 0 : function3.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int hashCode4 = (hashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        return hashCode4 + (th != null ? th.hashCode() : 0);
    }

    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }

    public CompletedContinuation(Object obj, CancellationHandler cancelHandler, Function3 function3, Object obj2, Throwable th) {
        this.result = obj;
        this.cancelHandler = cancelHandler;
        this.onCancellation = function3;
        this.idempotentResume = obj2;
        this.cancelCause = th;
    }
}
