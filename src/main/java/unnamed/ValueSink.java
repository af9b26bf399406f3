/*
 * Extends ModelMarker without adding any members of its own.
 */
package unnamed;

public interface ValueSink extends ModelMarker {}
