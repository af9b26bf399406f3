/*
 * Package-private interface carrying the TypeQualifierDefault annotation and no members.
 */
package unnamed;

@TypeQualifierDefault
interface QualifierMarker {
}
