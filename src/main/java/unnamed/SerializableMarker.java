/*
 * Declares an empty interface whose only role is extending Serializable.
 */
package unnamed;

import java.io.Serializable;

public interface SerializableMarker extends Serializable {}
