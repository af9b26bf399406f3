/*
 * Single-method interface that returns a Value on request.
 */
package unnamed;

public interface ValueSupplier2 {
    Value getValue();
}
