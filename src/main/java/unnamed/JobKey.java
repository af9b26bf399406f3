/*
 * A singleton coroutine context key, matched by reference when context elements are folded.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class JobKey implements CoroutineContext.Key {
    public static final JobKey INSTANCE = new JobKey();
}
