/*
 * Mapping with Object as both input and output, adding no members.
 */
package unnamed;

public interface ObjectFunction2 extends Mapping<Object, Object> {
}
