/*
 * A singleton coroutine context element that acts as its own key, so a context holds at most one
 * entry for it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class SelfKeyedElement implements CoroutineContext.Element, CoroutineContext.Key {
    public static final SelfKeyedElement INSTANCE = new SelfKeyedElement();

    @Override
    public final Object fold(Object object, Function2 function2) {
        return function2.invoke(object, this);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key b) {
        return kotlin.coroutines.h.a(this, b);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        // Returning itself as the key lets INSTANCE serve both to add the element to a context and
        // to look it up.
        return this;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key b) {
        return kotlin.coroutines.h.b(this, b);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return kotlin.coroutines.g.a(this, coroutineContext);
    }
}
