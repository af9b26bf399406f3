/*
 * Declares an empty interface that extends MarkerInterface and adds no members of its own.
 */
package unnamed;

public interface SubMarkerInterface extends MarkerInterface {
}
