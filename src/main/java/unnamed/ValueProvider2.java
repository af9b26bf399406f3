/*
 * Supplier-style interface whose provide returns a value typed as Object.
 */
package unnamed;

public interface ValueProvider2 {
    Object provide();
}
