/*
 * Wraps a Character constant and resolves its type as the holder's primitive char type. It renders
 * the constant as text by formatting its code point together with either the character itself or a
 * replacement string, used for the listed escape characters and for non-printable categories.
 */
package unnamed;

import java.util.Arrays;

public final class ControlCharFormatter extends ConstantExpression {

    public ControlCharFormatter(Object value) {
        super(value);
    }

    @Override
    public final Expression resolveCharType(ExpressionContext descriptor) {
        DescriptorHolderBase descriptor2 = descriptor.getDescriptorHolder();
        // getClass is called only so that a null holder fails at once with a NullPointerException.
        descriptor2.getClass();
        AbstractAnnotatedType charType = descriptor2.getPrimitiveType(PrimitiveKind.CHAR);
        if (charType != null) {
            return charType;
        } else {
            // A missing char type is passed to reportNull and then throw null raises a
            // NullPointerException, so this method never returns null.
            DescriptorHolderBase.reportNull(63);
            throw null;
        }
    }

    @Override
    public final String toString() {
        Object value = this.value;
        // The code point is the char widened to int, e.g. 'A' gives 65.
        Integer codePoint = Integer.valueOf((int) ((Character) value).charValue());
        char charValue = ((Character) value).charValue();
        String charString;
        if (charValue == '\b') {
            charString = "";
        } else if (charValue == '\t') {
            charString = "";
        } else if (charValue == '\n') {
            charString = "";
        } else if (charValue == '\f') {
            charString = "";
        } else if (charValue == '\r') {
            charString = "";
        } else {
            // Character.getType categories 0, 13, 14, 15, 16, 18 and 19 are unassigned, line
            // separator, paragraph separator, control, format, private use and surrogate; e.g.
            // U+0000 is category 15 and gets the replacement string.
            byte charType = (byte) Character.getType(charValue);
            if (charType == 0 || charType == 13 || charType == 14 || charType == 15 || charType == 16 || charType == 18 || charType == 19) {
                charString = "";
            } else {
                charString = String.valueOf(charValue);
            }
        }
        // Arrays.copyOf with length 2 passes exactly the code point and the chosen string as the
        // format arguments.
        return String.format("", Arrays.copyOf(new Object[]{codePoint, charString}, 2));
    }
}
