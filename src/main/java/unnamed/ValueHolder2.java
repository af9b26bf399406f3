/*
 * Holds one Snapshot2 reference, fixed at construction and never reassigned.
 */
package unnamed;

public final class ValueHolder2 {
    public final Snapshot2 value;

    public ValueHolder2(Snapshot2 value) {
        this.value = value;
    }
}
