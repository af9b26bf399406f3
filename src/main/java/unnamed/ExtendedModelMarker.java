/*
 * Marker interface that adds no members to ModelMarker and only tags the types that implement it.
 */
package unnamed;

public interface ExtendedModelMarker extends ModelMarker {}
