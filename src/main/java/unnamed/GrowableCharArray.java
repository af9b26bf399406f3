/*
 * A char buffer for an array builder: chars holds the capacity, and size counts the filled slots.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class GrowableCharArray extends ArrayBuilder {
    public char[] chars;
    public int size;

    @Override
    public final Object build() {
        // Copying up to size drops unused capacity. For example, 16 slots with size 5 yield a
        // 5-char array.
        return Arrays.copyOf(this.chars, this.size);
    }

    // Grows to at least the requested capacity, doubling when that is larger
    @Override
    public final void ensureCapacity(int i) {
        char[] cArr = this.chars;
        if (cArr.length < i) {
            // With length 8, a request of 10 grows to 16, while a request of 20 grows to exactly
            // 20.
            this.chars = Arrays.copyOf(cArr, RangesKt.coerceAtLeast(i, cArr.length * 2));
        }
    }

    @Override
    public final int getPosition() {
        return this.size;
    }
}
