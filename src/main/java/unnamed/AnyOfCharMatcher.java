/*
 * Matches a character against exactly two fixed characters, and renders itself as an anyOf
 * expression listing both.
 */
package unnamed;

public final class AnyOfCharMatcher extends CharFilter {
    public final char match;
    public final char value;

    public AnyOfCharMatcher(char c, char c2) {
        this.match = c;
        this.value = c2;
    }

    @Override
    public final boolean matches(char c) {
        // True when c equals either stored character. Equal stored characters behave like a
        // single-character matcher.
        if (c == this.match || c == this.value) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        // Each character is passed through CharDescriptions.describe before being placed between
        // the quotes, so the text depends on how that helper renders characters.
        return "CharMatcher.anyOf(\"" + CharDescriptions.describe(this.match) + CharDescriptions.describe(this.value) + "\")";
    }
}
