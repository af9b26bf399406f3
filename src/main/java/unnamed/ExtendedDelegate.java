/*
 * Subtype of BaseDelegate that declares no members of its own.
 */
package unnamed;

public interface ExtendedDelegate extends BaseDelegate {}
