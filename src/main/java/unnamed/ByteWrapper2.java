/*
 * Subclass of CollectionIterationHelper that only passes its byte to the superclass constructor.
 */
package unnamed;

public final class ByteWrapper2 extends CollectionIterationHelper {

    public ByteWrapper2(byte b) {
        super(b);
    }
}
