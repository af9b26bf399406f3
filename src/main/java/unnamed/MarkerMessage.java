/*
 * Declares an empty interface that only extends MarkerBase, adding no members.
 */
package unnamed;

public interface MarkerMessage extends MarkerBase {
}
