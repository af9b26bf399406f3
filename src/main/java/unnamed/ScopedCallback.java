/*
 * Marker type that extends LifecycleOwnerBase without adding any members.
 */
package unnamed;

public interface ScopedCallback extends LifecycleOwnerBase {
}
