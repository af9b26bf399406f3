/*
 * Holds an owner reference, a transform function and a zero-argument initializer. The shorter
 * constructor fills in JoinConstants.defaultTransform as the transform. The static registry and
 * lock are shared by every entry.
 */
package unnamed;

import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function1;

public final class ObserverEntry implements ObserverBase {
    public static final LinkedHashSet registry = new LinkedHashSet();
    public static final Object lock = new Object();
    public final OwnerRef owner;
    public final Function1 transform;
    public final ZeroArgFunction initializer;

    public ObserverEntry(OwnerRef reference, Function1 filter, ZeroArgFunction onActive) {
        this.owner = reference;
        this.transform = filter;
        this.initializer = onActive;
    }

    /**
     * For callers that have no transform of their own.
     */
    public ObserverEntry(OwnerRef reference, ZeroArgFunction onActive) {
        this(reference, JoinConstants.defaultTransform, onActive);
    }
}
