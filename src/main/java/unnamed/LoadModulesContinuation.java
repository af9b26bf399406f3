/*
 * Continuation state for a suspended QuickJs.loadModules call. It keeps the value it was resumed
 * with and a label between suspensions.
 */
package unnamed;

import com.dokar.quickjs.QuickJs;

public final class LoadModulesContinuation extends AbstractCoroutineContinuation {
    public ModuleLock scope;
    public Object result;
    public int label;
    public final QuickJs quickJs;

    public LoadModulesContinuation(QuickJs quickJs, ContinuationHandle continuation) {
        super(continuation);
        this.quickJs = quickJs;
    }

    @Override // unnamed.AbstractCoroutineContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering loadModules with this object, so that
        // loadModules can tell a resumption apart from a first call.
        this.label |= Integer.MIN_VALUE;
        return this.quickJs.loadModules(this);
    }
}
