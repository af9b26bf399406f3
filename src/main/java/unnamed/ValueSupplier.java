/*
 * A ValueSource2 that also exposes the Value it draws from.
 */
package unnamed;

public interface ValueSupplier extends ValueSource2 {
    Value getSource();
}
