/*
 * Holds one byte, taken from the low eight bits of an int argument.
 */
package unnamed;

public final class ByteValue2 extends ValueBase
{
    public final byte value;

    public ByteValue2(final int n) {
        this.value = (byte)n;
    }
}
