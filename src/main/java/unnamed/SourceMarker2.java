/*
 * Interface that extends ModelMarker without declaring any members of its own.
 */
package unnamed;

public interface SourceMarker2 extends ModelMarker {
}
