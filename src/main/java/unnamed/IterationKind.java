/*
 * Declares nine shared IterationKind constants. Each passes the same byte code 20 to
 * CollectionIterationHelper, so they are separate objects that differ only by identity.
 */
package unnamed;

public final class IterationKind extends CollectionIterationHelper {
    public static final IterationKind FIRST = new IterationKind((byte) 20);
    public static final IterationKind SECOND = new IterationKind((byte) 20);
    public static final IterationKind THIRD = new IterationKind((byte) 20);
    public static final IterationKind FOURTH = new IterationKind((byte) 20);
    public static final IterationKind FIFTH = new IterationKind((byte) 20);
    public static final IterationKind SIXTH = new IterationKind((byte) 20);
    public static final IterationKind SEVENTH = new IterationKind((byte) 20);
    public static final IterationKind EIGHTH = new IterationKind((byte) 20);
    public static final IterationKind NINTH = new IterationKind((byte) 20);

    public IterationKind(byte code) {
        super(code);
    }
}
