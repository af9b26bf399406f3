/*
 * Static helpers for Compose UI and player code: Paragraph paint wrappers that fill omitted
 * arguments from a bit mask, PlayerEngine controls that act on the state's current value, small
 * layout and overflow-checked arithmetic, string and Provider entry builders, and PathBuilder
 * fragments. Some Compose helpers leave group bookkeeping to the caller. widthModifier opens a
 * replace group without closing it, while spacerWidth and invokeInGroup close groups they did not
 * open, so calls must pair up in order. The path helpers change the builder passed in, and those
 * returning getNodes hand back its whole node list.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.DrawStyle;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.text.Paragraph;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.Velocity;

import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine;
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngineState;
import com.zenvaria.tv.ui.screens.player.engine.ResizeMode;

import java.util.List;

import kotlin.jvm.functions.Function2;

import org.conscrypt.OpenSSLProvider;

public abstract class ComposeUtils {
    public static void paintWithDefaults(Paragraph paragraph, Canvas canvas, long j, Shadow shadow, TextDecoration textDecoration, DrawStyle drawStyle, int i, int i2, Object obj) {
        // A non-null trailing object makes the call go to UnsupportedCalls.fail and paint nothing.
        if (obj != null) {
            UnsupportedCalls.fail("Super calls with default arguments not supported in this target, function: paint-LG529CI");
            return;
        }
        // Each set bit of i2 replaces the matching argument with its default: 2 color, 4 shadow, 8
        // decoration, 16 draw style, 32 blend mode. Bit 1 is never read, so canvas is always used
        // as given. For example, i2 = 6 paints with an unspecified color and no shadow but keeps
        // the decoration, style and blend mode passed in.
        if ((i2 & 2) != 0) {
            j = Color.Companion.getUnspecified_0d7_KjU();
        }
        if ((i2 & 4) != 0) {
            shadow = null;
        }
        if ((i2 & 8) != 0) {
            textDecoration = null;
        }
        if ((i2 & 16) != 0) {
            drawStyle = null;
        }
        paragraph.paint_LG529CI(canvas, j, shadow, textDecoration, drawStyle, (i2 & 32) != 0 ? DrawScope.Companion_2.getDefaultBlendMode_0nO6VwU() : i);
    }

    public static void paintBrushWithDefaults(Paragraph paragraph, Canvas canvas, Brush brush, float f, Shadow shadow, TextDecoration textDecoration, DrawStyle drawStyle, int i, int i2, Object obj) {
        if (obj != null) {
            UnsupportedCalls.fail("Super calls with default arguments not supported in this target, function: paint-hn5TExg");
            return;
        }
        // Same mask scheme shifted up one place for the brush argument: 4 alpha (NaN), 8 shadow,
        // 16 decoration, 32 draw style, 64 blend mode. Bits 1 and 2 are never read, so canvas and
        // brush pass through.
        if ((i2 & 4) != 0) {
            f = Float.NaN;
        }
        float f2 = f;
        if ((i2 & 8) != 0) {
            shadow = null;
        }
        Shadow shadow2 = shadow;
        if ((i2 & 16) != 0) {
            textDecoration = null;
        }
        TextDecoration textDecoration2 = textDecoration;
        if ((i2 & 32) != 0) {
            drawStyle = null;
        }
        paragraph.paint_hn5TExg(canvas, brush, f2, shadow2, textDecoration2, drawStyle, (i2 & 64) != 0 ? DrawScope.Companion_2.getDefaultBlendMode_0nO6VwU() : i);
    }

    /**
     * Maps codes 1 to 6 to fixed names; any other code, including 0 and negatives, yields the
     * four-letter string "null", not a null reference.
     */
    public static String networkTypeName(int i) {
        switch (i) {
            case 1:
                return "NOT_REQUIRED";
            case 2:
                return "CONNECTED";
            case 3:
                return "UNMETERED";
            case 4:
                return "NOT_ROAMING";
            case 5:
                return "METERED";
            case 6:
                return "TEMPORARILY_UNMETERED";
            default:
                return "null";
        }
    }

    /**
     * Moves the resize mode one step round the cycle AUTO, FIT, STRETCH, CROP and back to AUTO;
     * any other mode reaches ErrorThrower.noBranchMatched and sets nothing.
     */
    public static void cycleResizeMode(PlayerEngine playerEngine) {
        switch (((PlayerEngineState) playerEngine.getState().getValue()).getResizeMode()) {
            case AUTO:
                playerEngine.setResizeMode(ResizeMode.FIT);
                return;
            case FIT:
                playerEngine.setResizeMode(ResizeMode.STRETCH);
                return;
            case STRETCH:
                playerEngine.setResizeMode(ResizeMode.CROP);
                return;
            case CROP:
                playerEngine.setResizeMode(ResizeMode.AUTO);
                return;
            default:
                ErrorThrower.noBranchMatched();
                return;
        }
    }

    public static void seekRelative(PlayerEngine playerEngine, long j) {
        long currentPositionMs = ((PlayerEngineState) playerEngine.getState().getValue()).getCurrentPositionMs();
        long durationMs = ((PlayerEngineState) playerEngine.getState().getValue()).getDurationMs();
        // With a known duration the target goes through RangeFactory.clamp with bounds 0 and
        // durationMs; position 5000, duration 8000 and j 5000 pass 10000 with those bounds. With a
        // duration of 0 or less only the lower bound applies, so position 3000 and j -10000 seeks
        // to max(0, -7000) = 0.
        playerEngine.seekTo(durationMs > 0 ? RangeFactory.clamp(currentPositionMs + j, 0L, durationMs) : Math.max(0L, currentPositionMs + j));
    }

    /**
     * Integer division truncates, so i = 101, height 40 and i2 = 2 give 30; a height above i gives
     * a negative offset, and i2 = 0 throws ArithmeticException.
     */
    public static int verticalCenterOffset(int i, int i2, Placeable placeable) {
        return (i - placeable.getHeight()) / i2;
    }

    public static long addExact(long a, long b) {
        long sum = a + b;
        // Overflow is only possible when a and b share a sign, and it shows as a sum whose sign
        // differs from a's. So the sum is returned if the inputs' signs differ or the sum keeps
        // a's sign; Long.MAX_VALUE + 1 fails both tests and throws.
        if (((a ^ b) < 0) | ((a ^ sum) >= 0)) {
            return sum;
        }
        throw new ArithmeticException();
    }

    public static long placeWithOffset(Placeable.PlacementScope placementScope, Placeable placeable, Placeable placeable2, long j) {
        // Handles placeable's placement first, then returns the packed offset j shifted by
        // placeable2's apparent-to-real offset.
        placementScope.handleMotionFrameOfReferencePlacement(placeable);
        return IntOffset.plus_qkQi6aY(j, Placeable._access$getApparentToRealOffset_nOcc_ac(placeable2));
    }

    /**
     * Opens a replace group keyed by i and leaves it open; a later call such as spacerWidth must
     * end it.
     */
    public static Modifier widthModifier(float f, int i, Composer composer, Modifier.Companion companion) {
        composer.startReplaceGroup(i);
        return SizeKt.width_3ABfNKs(companion, Dp.constructor_impl(f));
    }

    public static Velocity zeroVelocity() {
        return Velocity.box_impl(Velocity.Companion.getZero_9UxMQ8M());
    }

    /**
     * Starts at (f, f2), moves f3 right relative to that point, then goes to absolute y f4. From
     * (0, 0) with 10 and 5 the points are (0, 0), (10, 0), (10, 5), and the open builder is
     * returned for extension.
     */
    public static PathBuilder createHorizontalPath(float f, float f2, float f3, float f4) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        return pathBuilder;
    }

    /**
     * Puts j between prefix and suffix, e.g. ("id=", 42, ";") gives "id=42;".
     */
    public static String formatLongWithSuffix(long j, String str, String str2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(j);
        sb.append(str2);
        return new String(sb);
    }

    public static String concatStrings(String str, String str2) {
        return str + str2;
    }

    /**
     * The second put runs after the first, so if str3 equals str the second value wins. The
     * returned StringBuilder is new and empty.
     */
    public static StringBuilder putPairs(OpenSSLProvider openSSLProvider, String str, String str2, String str3, String str4) {
        openSSLProvider.put(str, str2);
        openSSLProvider.put(str3, str4);
        return new StringBuilder();
    }

    /**
     * Relative segments right f3, down f4 and across f5 are drawn, then the path closes back to
     * the start. With (0, 0, 10, 5, -10) this traces a 10 by 5 rectangle.
     */
    public static List createClosedPath(float f, float f2, float f3, float f4, float f5) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineToRelative(f4);
        pathBuilder.horizontalLineToRelative(f5);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Closing returns to the start of the subpath already begun on the builder, so one must exist
     * before this call.
     */
    public static List appendLinePath(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.lineTo(f, f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Ends a replace group that must already be open, as widthModifier leaves it.
     */
    public static void spacerWidth(float f, int i, Composer composer, Modifier.Companion companion) {
        SpacerKt.Spacer(SizeKt.width_3ABfNKs(companion, Dp.constructor_impl(f)), composer, i);
        composer.endReplaceGroup();
    }

    /**
     * Appends in the order str, str2, i, str3, so ("a", "b", 3, "c") adds "ab3c" after whatever sb
     * already holds.
     */
    public static void appendAll(int i, String str, String str2, String str3, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        sb.append(i);
        sb.append(str3);
    }

    /**
     * Ends one node and then one replace group, both of which must be open around this call.
     */
    public static void invokeInGroup(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
        composer.endReplaceGroup();
    }

    public static Velocity zeroVelocityValue() {
        return Velocity.box_impl(Velocity.Companion.getZero_9UxMQ8M());
    }

    /**
     * Mixes absolute and relative steps: to y f, right by f2, down by f3, to x f4, then closes.
     */
    public static void closeVerticalPath(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineTo(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.close();
    }

    /**
     * The stored value is the builder's whole content, including anything appended before this
     * call.
     */
    public static void appendAndPut(StringBuilder sb, String str, String str2, OpenSSLProvider openSSLProvider, String str3) {
        sb.append(str);
        sb.append(str2);
        openSSLProvider.put(str3, sb.toString());
    }

    /**
     * Same arithmetic as verticalCenterOffset but with the width: i = 100, width 40 and i2 = 2
     * give 30.
     */
    public static int horizontalCenterOffset(int i, int i2, Placeable placeable) {
        return (i - placeable.getWidth()) / i2;
    }

    /**
     * Unlike createHorizontalPath, the horizontal step is absolute and the vertical step relative;
     * the subpath stays open.
     */
    public static PathBuilder createHorizontalStartPath(float f, float f2, float f3, float f4) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineTo(f3);
        pathBuilder.verticalLineToRelative(f4);
        return pathBuilder;
    }

    public static List closeVerticalLoop(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineTo(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Nothing is returned, so callers read the nodes from the builder themselves.
     */
    public static void zigzagPath(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.close();
    }

    /**
     * Only relative steps, so the shape follows the current point: from (2, 2) with 4, 3 and -4 it
     * traces a 4 by 3 rectangle.
     */
    public static List closeHorizontalLoop(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    public static void zigzagPathAbsolute(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineTo(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.close();
    }

    /**
     * After closing, a new subpath starts at (f3, f4), and later commands draw from there.
     */
    public static void closeAndMove(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineTo(f2);
        pathBuilder.close();
        pathBuilder.moveTo(f3, f4);
    }

    /**
     * Leaves the subpath open for further commands or a later close.
     */
    public static void lineAndHorizontal(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.lineTo(f2, f3);
        pathBuilder.horizontalLineTo(f4);
    }
}
