/*
 * Holds the settings that shape text layout: a TextPaint, a direction heuristic, a break strategy
 * and a hyphenation frequency. Built either from PrecomputedText.Params or from the four values
 * directly. Equality compares selected paint attributes instead of the TextPaint object, so two
 * separate paints with matching size, scale, skew, spacing, flags, locales and typeface count as
 * equal. hashCode and toString read the same kind of attributes. On API 24 and above they use the
 * paint's locale list; below that they use its single locale.
 */
package unnamed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import j$.util.Objects;

public final class TextLayoutParams {
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    /**
     * Copies the four values out of the platform params object, with no API level check in this
     * constructor.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    /**
     * Stores the given values as they are.
     */
    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirectionHeuristic, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            new PrecomputedText.Params.Builder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirectionHeuristic).build();
        }
        this.textPaint = textPaint;
        this.textDirection = textDirectionHeuristic;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof TextLayoutParams) {
            TextLayoutParams textLayoutParams = (TextLayoutParams) other;
            int otherBreakStrategy = textLayoutParams.breakStrategy;
            TextPaint otherPaint = textLayoutParams.textPaint;
            // The two int settings are checked first, before any paint attribute is read.
            if (this.breakStrategy != otherBreakStrategy || this.hyphenationFrequency != textLayoutParams.hyphenationFrequency) {
                return false;
            }
            TextPaint ownPaint = this.textPaint;
            // Font feature settings go through TextUtils.equals, which treats two nulls as equal.
            // The other attributes are compared as primitives.
            if (ownPaint.getTextSize() != otherPaint.getTextSize() || ownPaint.getTextScaleX() != otherPaint.getTextScaleX() || ownPaint.getTextSkewX() != otherPaint.getTextSkewX() || ownPaint.getLetterSpacing() != otherPaint.getLetterSpacing() || !TextUtils.equals(ownPaint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings()) || ownPaint.getFlags() != otherPaint.getFlags()) {
                return false;
            }
            // getTextLocales returns a LocaleList from API 24. Older levels only have one locale
            // per paint, so that is compared instead.
            if (Build.VERSION.SDK_INT >= 24) {
                if (!ownPaint.getTextLocales().equals(otherPaint.getTextLocales())) {
                    return false;
                }
            } else if (!ownPaint.getTextLocale().equals(otherPaint.getTextLocale())) {
                return false;
            }
            // A null typeface matches only another null. Otherwise Typeface.equals decides.
            if (ownPaint.getTypeface() == null) {
                if (otherPaint.getTypeface() != null) {
                    return false;
                }
            } else if (!ownPaint.getTypeface().equals(otherPaint.getTypeface())) {
                return false;
            }
            // Direction heuristics are compared by reference, not with equals.
            return this.textDirection == textLayoutParams.textDirection;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses j$.util.Objects.hash over the paint attributes, the direction and both int
        // settings. It picks the locale list or the single locale by API level, in the same way as
        // equals.
        return Build.VERSION.SDK_INT >= 24 ? Objects.hash(Float.valueOf(this.textPaint.getTextSize()), Float.valueOf(this.textPaint.getTextScaleX()), Float.valueOf(this.textPaint.getTextSkewX()), Float.valueOf(this.textPaint.getLetterSpacing()), Integer.valueOf(this.textPaint.getFlags()), this.textPaint.getTextLocales(), this.textPaint.getTypeface(), Boolean.valueOf(this.textPaint.isElegantTextHeight()), this.textDirection, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency)) : Objects.hash(Float.valueOf(this.textPaint.getTextSize()), Float.valueOf(this.textPaint.getTextScaleX()), Float.valueOf(this.textPaint.getTextSkewX()), Float.valueOf(this.textPaint.getLetterSpacing()), Integer.valueOf(this.textPaint.getFlags()), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), Boolean.valueOf(this.textPaint.isElegantTextHeight()), this.textDirection, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{");
        TextPaint textPaint = this.textPaint;
        sb.append("textSize=" + textPaint.getTextSize());
        sb.append(", textScaleX=" + textPaint.getTextScaleX());
        sb.append(", textSkewX=" + textPaint.getTextSkewX());
        sb.append(", letterSpacing=" + textPaint.getLetterSpacing());
        sb.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        // SDK level is read once and used for both the locale check and the variation-settings
        // check below.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 24) {
            sb.append(", textLocale=" + textPaint.getTextLocales());
        } else {
            sb.append(", textLocale=" + textPaint.getTextLocale());
        }
        sb.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings exist from API 26. They appear only in this string and are not
        // used by equals or hashCode.
        if (sdkInt >= 26) {
            sb.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        sb.append(", textDir=" + this.textDirection);
        sb.append(", breakStrategy=" + this.breakStrategy);
        sb.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }
}
