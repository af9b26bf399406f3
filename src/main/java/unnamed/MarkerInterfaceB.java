package unnamed;

/**
 * Declares another empty package-private interface with no members or annotations.
 */
interface MarkerInterfaceB {}
