/*
 * A public interface that adds no members to BaseMarker, so implementing it means implementing
 * BaseMarker.
 */
package unnamed;

public interface StatefulMarker extends BaseMarker {
}
