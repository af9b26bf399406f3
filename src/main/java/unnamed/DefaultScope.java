/*
 * Exposes one shared DefaultScope through INSTANCE, adding nothing to ScopeBase.
 */
package unnamed;

public final class DefaultScope extends ScopeBase {
    public static final DefaultScope INSTANCE = new DefaultScope();
}
