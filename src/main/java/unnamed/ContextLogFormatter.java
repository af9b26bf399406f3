package unnamed;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Writes context entries as {@code key=value} pairs after a {@code [CONTEXT } prefix. Boxed
 * primitive values are written as they are; other values are quoted from their
 * {@link Object#toString()} form, with quotes, backslashes, tabs and line breaks escaped and other
 * control characters replaced by U+FFFD. A null value is written as {@code true}.
 */
public final class ContextLogFormatter implements ContextEntryWriter {

    // Values that should not be quoted in the output.
    public static final HashSet PRIMITIVE_WRAPPERS = new HashSet(
            Arrays.asList(Boolean.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class));
    public final StringBuilder buffer;
    /**
     * Once true, later entries are joined with a single space and get no new prefix.
     */
    public boolean firstEntry = false;

    public ContextLogFormatter(StringBuilder buffer) {
        this.buffer = buffer;
    }

    /**
     * @param s         The string to scan for escape characters.
     * @param fromIndex The index to start the scan from.
     * @return The index of the first character that should be escaped, or -1 if there is none.
     */
    public static int indexOfEscapeChar(int fromIndex, String s) {
        int length = s.length();
        for (int i = fromIndex; i < length; i++) {
            char cCharAt = s.charAt(i);
            if (cCharAt < ' ' || cCharAt == '\"' || cCharAt == '\\') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Append a single entry to the log.
     */
    @Override
    public final void writeEntry(Object obj, String str) {
        boolean z = this.firstEntry;
        StringBuilder sb = this.buffer;
        if (z) {
            sb.append(' ');
        } else {
            if (sb.length() > 0) {
                // Starts the context on a new line when the buffer is over 1000 characters or
                // already has a newline; otherwise it adds a space.
                sb.append(sb.length() > 1000 || sb.indexOf("\n") != -1 ? '\n' : ' ');
            }
            sb.append("[CONTEXT ");
            this.firstEntry = true;
        }
        sb.append(str);
        sb.append('=');
        // A null value gives a bare key=true.
        if (obj == null) {
            sb.append(true);
            return;
        }
        if (PRIMITIVE_WRAPPERS.contains(obj.getClass())) {
            sb.append(obj);
            return;
        }
        sb.append('\"');
        String strValueOf = String.valueOf(obj);
        int iIndexOfEscapeChar = 0;
        while (true) {
            int iIndexOfEscapeChar2 = indexOfEscapeChar(iIndexOfEscapeChar, strValueOf);
            if (iIndexOfEscapeChar2 != -1) {
                sb.append((CharSequence) strValueOf, iIndexOfEscapeChar, iIndexOfEscapeChar2);
                iIndexOfEscapeChar = iIndexOfEscapeChar2 + 1;
                char cCharAt = strValueOf.charAt(iIndexOfEscapeChar2);
                if (cCharAt != '\"' && cCharAt != '\\') {
                    if (cCharAt == '\t') {
                        cCharAt = 't';
                    } else if (cCharAt == '\n') {
                        cCharAt = 'n';
                    } else if (cCharAt == '\r') {
                        cCharAt = 'r';
                    } else {
                        sb.append('\ufffd');
                        continue;
                    }
                }
                sb.append("\\");
                sb.append(cCharAt);
            } else {
                sb.append((CharSequence) strValueOf, iIndexOfEscapeChar, strValueOf.length()).append('\"');
                return;
            }
        }
    }
}
