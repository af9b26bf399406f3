/*
 * Fixes both type parameters of TypedConverter to Object and declares no members.
 */
package unnamed;

public interface TypedObjectConverter extends TypedConverter<Object, Object> {
}
