package unnamed;

/**
 * Declares an empty package-private interface with no members or annotations.
 */
interface MarkerInterfaceA {}
