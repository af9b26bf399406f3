/*
 * Stateless static helpers: short PathBuilder sequences for vector shapes, StringBuilder
 * concatenation, a regex extraction, a state check, a linear mapping and a token-code name table.
 * Path helpers have three roles. The begin methods create a builder and move to a start point. The
 * step methods add segments and leave the path open. The close methods add final segments, close
 * the subpath and return the builder's node list.
 */
package unnamed;

import androidx.compose.foundation.internal.InlineClassHelperKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateMapKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.unit.Dp;

import java.io.PrintStream;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.KotlinNothingValueException;

public abstract class DrawingHelpers {
   /**
    * Codes 3 and 4 give true and codes 1 and 2 give false; only these four codes are accepted.
    */
   public static boolean isLateState(int state) {
      boolean result;
      switch(state) {
      case 1:
      case 2:
         result = false;
         break;
      case 3:
      case 4:
         result = true;
         break;
      default:
         throw null;
      }

      return result;
   }

   public static int scaledOffset(int value, int origin, int scale, int offset) {
      // Example: value 7, origin 2, scale 3 and offset 5 give (7 - 2) * 3 + 5 = 20. Int arithmetic
      // wraps on overflow.
      return (value - origin) * scale + offset;
   }

   public static RegexMatch regex(String patternString, String input, int groupIndex, String logTag) {
      // The pattern is compiled again on every call. The matcher, group index and log tag then go
      // to MatchHelpers.extract, which produces the result.
      return MatchHelpers.extract(Pattern.compile(patternString).matcher(input), groupIndex, logTag);
   }

   public static PathBuilder beginRelativeStep(float x, float y, float dx, float dy, float endX) {
      PathBuilder builder = new PathBuilder();
      // Starts at absolute (x, y), moves by dx and then dy relative to the pen, then runs
      // horizontally to absolute endX. The builder is returned still open.
      builder.moveTo(x, y);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(endX);
      return builder;
   }

   public static String readTrimmed(TextSource source, String value, String key) {
      // Reads by key, passing value as the second argument, and returns the trimmed text as a
      // String.
      return StringHelpers.trim(source.read(key, value)).toString();
   }

   public static String appendClassName(Class type, StringBuilder builder, String suffix) {
      // getName returns the binary name, so nested classes appear with a dollar sign. The return
      // value is the builder's whole content, not just the appended part.
      builder.append(type.getName());
      builder.append(suffix);
      return builder.toString();
   }

   public static String appendNumber(StringBuilder builder, String prefix, int number, String suffix) {
      builder.append(prefix);
      builder.append(number);
      builder.append(suffix);
      return builder.toString();
   }

   public static StringBuilder labeledValue(long value, int number, String prefix, String separator) {
      // Example: prefix "id ", number 3, separator "=" and value 42 give "id 3=42". The builder is
      // returned so callers can keep appending.
      return new StringBuilder(prefix).append(number).append(separator).append(value);
   }

   public static List closeVerticalHorizontal(PathBuilder builder, float y, float x) {
      builder.verticalLineTo(y);
      builder.horizontalLineTo(x);
      builder.close();
      return builder.getNodes();
   }

   public static List closeHorizontalLine(PathBuilder builder, float x, float lineX, float lineY) {
      builder.horizontalLineTo(x);
      builder.lineTo(lineX, lineY);
      builder.close();
      return builder.getNodes();
   }

   public static List closeLineHorizontalVertical(PathBuilder builder, float lineX, float lineY, float x, float y) {
      builder.lineTo(lineX, lineY);
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.close();
      return builder.getNodes();
   }

   public static KotlinNothingValueException unsupportedOperation() {
      // Returns the exception object after calling unsupported, so a caller can use the call in a
      // throw expression.
      SnapshotStateMapKt.unsupported();
      return new KotlinNothingValueException();
   }

   public static KotlinNothingValueException nullCheckFailure(String message) {
      InlineClassHelperKt.throwIllegalArgumentExceptionForNullCheck(message);
      return new KotlinNothingValueException();
   }

   public static void endNodeWithSpacer(Composer composer, float width, Modifier.Companion companion, Composer spacerComposer, int changed) {
      // The current node is ended before the spacer is emitted, so the spacer comes after that
      // node. The width is taken in dp.
      composer.endNode();
      SpacerKt.Spacer(SizeKt.width_3ABfNKs(companion, Dp.constructor_impl(width)), spacerComposer, changed);
   }

   public static void closeRelativeVerticalBox(PathBuilder builder, float dy, float x, float y) {
      // Mixes relative and absolute steps: dy moves from the pen position, while x and y are
      // absolute.
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.close();
   }

   public static void closeRelativeBox(PathBuilder builder, float dx, float dy, float x, float y) {
      builder.horizontalLineToRelative(dx);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.close();
   }

   public static void printAppended(StringBuilder builder, String text, PrintStream stream) {
      // Prints the builder's entire content, including anything appended before this call.
      builder.append(text);
      stream.println(builder.toString());
   }

   public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
   }

   public static PathBuilder beginLineStep(float x, float y, float lineX, float lineY, float dx) {
      PathBuilder builder = new PathBuilder();
      // Like beginRelativeStep, but begins with an absolute line to (lineX, lineY) and then a
      // relative horizontal move by dx.
      builder.moveTo(x, y);
      builder.lineTo(lineX, lineY);
      builder.horizontalLineToRelative(dx);
      return builder;
   }

   public static List closeRelativeSteps(PathBuilder builder, float dy, float dx, float secondDy) {
      // All three moves are relative, so the shape depends on where the previous segment ended.
      builder.verticalLineToRelative(dy);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineToRelative(secondDy);
      builder.close();
      return builder.getNodes();
   }

   public static void horizontalVerticalSteps(PathBuilder builder, float x, float y, float secondX, float dy) {
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.horizontalLineTo(secondX);
      builder.verticalLineToRelative(dy);
   }

   public static List closeLineHorizontal(PathBuilder builder, float lineX, float lineY, float x) {
      builder.lineTo(lineX, lineY);
      builder.horizontalLineTo(x);
      builder.close();
      return builder.getNodes();
   }

   public static void verticalRelativeSteps(PathBuilder builder, float y, float dx, float secondY, float secondDx) {
      builder.verticalLineTo(y);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineTo(secondY);
      builder.horizontalLineToRelative(secondDx);
   }

   public static void relativeVerticalSteps(PathBuilder builder, float dy, float x, float y, float secondX) {
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.horizontalLineTo(secondX);
   }

   public static void closeRelativeLine(PathBuilder builder, float dx, float dy, float x, float y) {
      builder.lineToRelative(dx, dy);
      builder.lineTo(x, y);
      builder.close();
   }

   public static String tokenName(int token) {
      // Names token codes 1 to 10 in order. Any other code yields the text "null" rather than
      // throwing.
      switch(token) {
      case 1:
         return "BEGIN_ARRAY";
      case 2:
         return "END_ARRAY";
      case 3:
         return "BEGIN_OBJECT";
      case 4:
         return "END_OBJECT";
      case 5:
         return "NAME";
      case 6:
         return "STRING";
      case 7:
         return "NUMBER";
      case 8:
         return "BOOLEAN";
      case 9:
         return "NULL";
      case 10:
         return "END_DOCUMENT";
      default:
         return "null";
      }
   }
}
