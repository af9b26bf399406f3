/*
 * Single-method mapping contract; apply takes and returns Object, so its signature does not
 * enforce the types T and U.
 */
package unnamed;

interface Mapper<T, U> {
    Object apply(Object input);
}
