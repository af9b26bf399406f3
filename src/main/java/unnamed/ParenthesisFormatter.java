/*
 * ListFormatter that wraps items in parentheses and puts a comma and a space between them, shared
 * through the single INSTANCE.
 */
package unnamed;

public final class ParenthesisFormatter implements ListFormatter {
    public static final ParenthesisFormatter INSTANCE = new ParenthesisFormatter();

    @Override
    public void appendOpen(StringBuilder builder) {
        builder.append('(');
    }

    @Override
    public void appendSeparator(
            StringBuilder builder, int nextFormattedIndex, int formattedItemCount) {
        // For a count of 3, indexes 0 and 1 append the separator and index 2 appends nothing.
        if (nextFormattedIndex != formattedItemCount - 1) {
            builder.append(", ");
        }
    }

    @Override
    public void appendClose(StringBuilder builder) {
        builder.append(')');
    }

}
