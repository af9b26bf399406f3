/*
 * A singleton holder for one process-wide static WeakHashMap, whose entries go away once their
 * keys are no longer strongly reachable.
 */
package unnamed;

import java.util.WeakHashMap;

public final class WeakCacheHolder {
    public static final WeakCacheHolder INSTANCE;
    public static final WeakHashMap cache = new WeakHashMap();

    static {
        WeakCacheHolder weakCacheHolder = new WeakCacheHolder();
        INSTANCE = weakCacheHolder;
    }
}
