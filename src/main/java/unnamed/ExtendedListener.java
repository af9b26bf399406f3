/*
 * Subtype of ExtensionBase that declares no members of its own.
 */
package unnamed;

public interface ExtendedListener extends ExtensionBase {}
