/*
 * Presents a range of a shared byte array as a byte string without copying it. Reads, substrings,
 * copies, writes and hashes all add the stored offset so that callers index from 0 within the
 * view. The constructor checks the range once, and substrings make new views over the same array.
 */
package unnamed;

import java.io.IOException;

/**
 * Views bytes[offset, offset + length); the array is shared, so changes to it show through every
 * slice built on it.
 */
public final class ByteSlice extends ByteStringBase {
    public final byte[] bytes;
    public final int offset;
    public final int length;

    public ByteSlice(byte[] data, int offset, int length) {
        super();
        // Rejects a range that does not fit in the array before any field is set; for example,
        // offset 8 and length 4 on a 10-byte array fail.
        ByteStringCore.checkRange(offset, offset + length, data.length);
        this.bytes = data;
        this.offset = offset;
        this.length = length;
    }

    public final byte byteAt(int i) {
        // Only the array bounds are checked here, so an index past length but inside the array
        // reads a neighbouring byte.
        return this.bytes[this.offset + i];
    }

    public final int size() {
        return this.length;
    }

    public final ByteStringBase substring(int i, int end) {
        // The value checkRange returns is used as the new length; for offset 10, length 5 and
        // substring(1, 4), the result is a slice with offset 11 and length 3.
        int p = ByteStringCore.checkRange(i, end, this.length);
        // An empty range gives the shared EMPTY instance instead of a zero-length slice.
        return p == 0 ? ByteStringCore.EMPTY : new ByteSlice(this.bytes, this.offset + i, p);
    }

    public final void copyTo(int count, byte[] target) {
        // Copies the first count bytes of the view into the start of target.
        System.arraycopy(this.bytes, this.offset, target, 0, count);
    }

    public final void writeTo(ByteOutput output) throws IOException {
        output.writeBytes(this.offset, this.length, this.bytes);
    }

    public final boolean contentEquals(ByteStringCore other) {
        // Full strings and other slices are compared directly on their arrays; any other kind is
        // asked to compare itself against this slice.
        boolean isFull = other instanceof FullByteString;

        if (!isFull && !(other instanceof ByteSlice)) {
            return other.contentEquals(this);
        } else {
            int otherSize = other.size();
            int count = this.length;
            // A view longer than the other string is rejected with an exception instead of
            // returning false.
            if (count > otherSize) {
                String countText = String.valueOf(count);
                String repeatedText = String.valueOf(count);
                throw new IllegalArgumentException(new StringBuilder(18 + countText.length() + repeatedText.length()).append("Length too large: ").append(count).append(count).toString());
            } else if (count <= other.size()) {
                byte[] bytes = this.bytes;
                int offset = this.offset;
                if (isFull) {
                    // A full string starts at index 0, so only this slice's offset shifts the
                    // comparison.
                    return ByteStringCore.regionEquals(offset, 0, count, bytes, ((FullByteString) other).bytes);
                } else {
                    if (!(other instanceof ByteSlice)) {
                        return other.substring(0, count).equals(this.substring(offset, count + offset));
                    } else {
                        ByteSlice otherSlice = (ByteSlice)other;
                        // Both views are shifted by their own offsets, and count bytes are
                        // compared.
                        return ByteStringCore.regionEquals(offset, otherSlice.offset, count, bytes, otherSlice.bytes);
                    }
                }
            } else {
                int currentSize = other.size();
                Checks.failOutOfRange(String.valueOf(count).length() + 27 + String.valueOf(currentSize).length(), count, currentSize);
                return false;
            }
        }
    }

    public final int partialHash(int offset, int length) {
        // Passes this view's start and backing array so that the hash covers only the view's
        // bytes.
        return HashSupport.hashRange(offset, this.offset, length, this.bytes);
    }
}
