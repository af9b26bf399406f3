/*
 * Adds no members of its own and only marks a type that extends ExtensionBase.
 */
package unnamed;

public interface ReflectiveMarker extends ExtensionBase {
}
