/*
 * Variance values for type arguments, each carrying a fixed number that getNumber reports.
 */
package unnamed;

public enum Variance implements ProtoEnumValue {
    IN(0),
    OUT(1),
    INV(2),
    STAR(3);

    public final byte number;

    Variance(int number) {
        // Stored as a byte; the four numbers 0 to 3 fit without loss.
        this.number = (byte) number;
    }

    @Override // unnamed.ProtoEnumValue
    public final int getNumber() {
        return this.number;
    }
}
