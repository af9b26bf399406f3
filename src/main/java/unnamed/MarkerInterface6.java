/*
 * Member-less marker interface; implementing classes gain no methods from it.
 */
package unnamed;

public interface MarkerInterface6 {
}
