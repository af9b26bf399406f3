/*
 * Marker interface that adds no members to LifecycleOwnerBase.
 */
package unnamed;

public abstract interface ActionSource extends LifecycleOwnerBase {
}
