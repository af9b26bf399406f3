/*
 * Immutable set of four Compose color values for a button's content in its normal, focused,
 * pressed and disabled states, with value-based equals, hashCode and toString. Each color is
 * stored as the raw long behind a Color and is compared, hashed and printed through Color's
 * inline-class helpers.
 */
package unnamed;

import androidx.compose.ui.graphics.Color;

public final class WideButtonColors {

    /**
     * Stored as the long underlying a Compose Color, so Color helpers are used to compare and
     * format it.
     */
    public final long contentColor;

    public final long focusedContentColor;

    public final long pressedContentColor;

    public final long disabledContentColor;

    public WideButtonColors(long contentColor, long focusedContentColor, long pressedContentColor, long disabledContentColor) {
        this.contentColor = contentColor;
        this.focusedContentColor = focusedContentColor;
        this.pressedContentColor = pressedContentColor;
        this.disabledContentColor = disabledContentColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires an exact class match, so an instance of any other class is unequal even if its
        // colors match.
        if (other == null || !WideButtonColors.class.equals(other.getClass())) {
            return false;
        }
        WideButtonColors otherButtonContentColor = (WideButtonColors) other;
        // Compares the fields in declaration order and stops at the first mismatch.
        if (!Color.equals_impl0(this.contentColor, otherButtonContentColor.contentColor)) {
            return false;
        }
        if (!Color.equals_impl0(this.focusedContentColor, otherButtonContentColor.focusedContentColor)) {
            return false;
        }
        if (!Color.equals_impl0(this.pressedContentColor, otherButtonContentColor.pressedContentColor)) {
            return false;
        }
        return Color.equals_impl0(this.disabledContentColor, otherButtonContentColor.disabledContentColor);
    }

    @Override
    public final int hashCode() {
        // Multiply-by-31 chain: the content hash times 31 is combined with the focused color, that
        // result with the pressed color, and the disabled color's hash is added last.
        int result = ColorFormatting.hashCombine(
                ColorFormatting.hashCombine(Color.hashCode_impl(this.contentColor) * 31, 31, this.focusedContentColor),
                31, this.pressedContentColor);
        return Color.hashCode_impl(this.disabledContentColor) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WideButtonContentColor(contentColor=");
        // Each call appends one color and then the label of the next field; the last color is
        // appended directly and closed with ')'.
        ColorFormatting.appendColor(this.contentColor, ", focusedContentColor=", sb);
        ColorFormatting.appendColor(this.focusedContentColor, ", pressedContentColor=", sb);
        ColorFormatting.appendColor(this.pressedContentColor, ", disabledContentColor=", sb);
        sb.append(Color.toString_impl(this.disabledContentColor));
        sb.append(')');
        return sb.toString();
    }
}
