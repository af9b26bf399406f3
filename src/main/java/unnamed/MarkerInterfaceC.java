package unnamed;

/**
 * Declares a third empty package-private interface with no members or annotations.
 */
interface MarkerInterfaceC {}
