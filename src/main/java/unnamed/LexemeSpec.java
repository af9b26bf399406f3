/*
 * Immutable holder of a string, a delimiter char, a flag byte and a maximum length, which is -1
 * when the three-argument constructor is used.
 */
package unnamed;

public final class LexemeSpec {

    public final String text;
    public final char delimiter;
    public final byte flags;
    public final int maxLength;

    public LexemeSpec(String body, int separator, int options) {
        this.text = body;
        this.delimiter = (char) separator;
        // The int arguments are narrowed: options keeps its low 8 bits, so 300 becomes 44, and
        // separator keeps its low 16 bits.
        this.flags = (byte) options;
        this.maxLength = -1;
    }

    public LexemeSpec(String body, int separator, int options, int limit) {
        this.text = body;
        this.delimiter = (char) separator;
        this.flags = (byte) options;
        this.maxLength = limit;
    }
}
