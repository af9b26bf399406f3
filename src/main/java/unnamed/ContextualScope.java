/*
 * Interface that adds no members of its own to LifecycleOwnerBase.
 */
package unnamed;

public interface ContextualScope extends LifecycleOwnerBase {
}
