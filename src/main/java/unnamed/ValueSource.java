/*
 * Extends LifecycleOwnerBase without adding any members of its own.
 */
package unnamed;

public interface ValueSource extends LifecycleOwnerBase {}
