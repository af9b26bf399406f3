/*
 * Element-less marker annotation, kept in class files but not at runtime.
 */
package unnamed;

public @interface InternalMarker {
}
