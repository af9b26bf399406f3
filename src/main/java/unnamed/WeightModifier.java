/*
 * Static helpers with no shared state. They cover parsing names to ordinals, short runs of
 * PathBuilder commands that start or extend vector paths, a bit test and a flag combiner, and
 * string concatenation. They also cover default-argument bridges for RowScope.weight and
 * ScrollableState.scroll, a renderer wait value, and a status scan over a collection. Each path
 * helper appends commands to the builder it is given, in the order written, and some then return
 * that builder's node list.
 */
package unnamed;

import androidx.compose.foundation.MutatePriority;
import androidx.compose.foundation.gestures.ScrollableState;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.media3.exoplayer.Renderer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;

import org.xml.sax.Attributes;

public abstract class WeightModifier {
    /**
     * Null goes to RequireHelper.throwNullPointer with "Name is null". "mm" returns 6 and
     * "percent" returns 9. A name matching no check goes to ArgumentChecks.throwIllegalArgument
     * with the name appended to the message, and 0 is returned only if that call comes back.
     */
    public static int parseUnit(String str) {
        if (str == null) {
            RequireHelper.throwNullPointer("Name is null");
            return 0;
        }
        if (str.equals("")) {
            return 1;
        }
        if (str.equals("")) {
            return 2;
        }
        if (str.equals("")) {
            return 3;
        }
        if (str.equals("")) {
            return 4;
        }
        if (str.equals("")) {
            return 5;
        }
        if (str.equals("mm")) {
            return 6;
        }
        if (str.equals("")) {
            return 7;
        }
        if (str.equals("")) {
            return 8;
        }
        if (str.equals("percent")) {
            return 9;
        }
        ArgumentChecks.throwIllegalArgument("No enum constant com.caverock.androidsvg.SVG.Unit.".concat(str));
        return 0;
    }

    /**
     * Draws an absolute line to (x2, y), then a relative vertical move of dx, then a horizontal
     * line to absolute x y2. With 1, 2, 3, 4 it ends at (4, 5).
     */
    public static void addLineVLineH(PathBuilder x, float x2, float y, float dx, float y2) {
        x.lineTo(x2, y);
        x.verticalLineToRelative(dx);
        x.horizontalLineTo(y2);
    }

    /**
     * Starts a new builder at (x, y), draws a relative line by (dx, dx1), then a relative
     * horizontal run of dy. The builder is returned still open for more commands.
     */
    public static PathBuilder buildMoveLineH(float x, float y, float dx, float dx1, float dy) {
        PathBuilder $this$path = new PathBuilder();
        $this$path.moveTo(x, y);
        $this$path.lineToRelative(dx, dx1);
        $this$path.horizontalLineToRelative(dy);
        return $this$path;
    }

    /**
     * Only the low three bits count. Mode 12 gives 4 and always matches; mode 11 gives 3 and
     * matches only when z is true. && binds before ||.
     */
    public static boolean matchesMode(int mode, boolean z) {
        int type = mode & 7;
        return type == 4 || z && type == 3;
    }

    /**
     * Bit 128 is always set; for example 1, 2, 4 and 8 combine to 143. Overlapping bits among the
     * inputs merge.
     */
    public static int combineFlags(int visibility, int size, int arity, int defaultOrder) {
        return visibility | size | arity | defaultOrder | 128;
    }

    /**
     * Looks up the attribute's local name at index i with UnitParser.fromName and returns that
     * constant's ordinal.
     */
    public static int parseAttributeOrdinal(Attributes attrs, int i) {
        return UnitParser.fromName(attrs.getLocalName(i)).ordinal();
    }

    /**
     * Ends with close and returns the builder's node list, so it finishes a path rather than
     * extending it.
     */
    public static List addReflectiveCurveClose(PathBuilder x, float x2, float y, float dx, float dy) {
        x.reflectiveCurveTo(x2, y, dx, dy);
        x.close();
        return x.getNodes();
    }

    public static void addLineHLineClose(PathBuilder x, float x2, float y, float dx) {
        x.lineTo(x2, y);
        x.horizontalLineTo(dx);
        x.close();
    }

    /**
     * Here x2 is an absolute y target and (y, dx) is the line's end point, whatever the names
     * suggest.
     */
    public static List addVLineLineClose(PathBuilder x, float x2, float y, float dx) {
        x.verticalLineTo(x2);
        x.lineTo(y, dx);
        x.close();
        return x.getNodes();
    }

    public static PathBuilder buildMoveLineV(float x, float y, float dx, float dx1, float dy) {
        PathBuilder $this$path = new PathBuilder();
        $this$path.moveTo(x, y);
        $this$path.lineToRelative(dx, dx1);
        $this$path.verticalLineTo(dy);
        return $this$path;
    }

    public static void addVRelLineClose(PathBuilder x, float x2, float y, float dx) {
        x.verticalLineToRelative(x2);
        x.lineTo(y, dx);
        x.close();
    }

    public static void addHRelLineH(PathBuilder x, float x2, float y, float dx, float dy) {
        x.horizontalLineToRelative(x2);
        x.lineTo(y, dx);
        x.horizontalLineTo(dy);
    }

    public static List addHLineAndClose(PathBuilder x, float x2, float y, float dx) {
        x.horizontalLineToRelative(x2);
        x.lineTo(y, dx);
        x.close();
        return x.getNodes();
    }

    public static void addVRelHVLine(PathBuilder x, float x2, float y, float dx, float dy) {
        x.verticalLineToRelative(x2);
        x.horizontalLineTo(y);
        x.verticalLineTo(dx);
        x.horizontalLineToRelative(dy);
    }

    /**
     * After closing, moveTo starts a new subpath at (dx, dy) for later commands.
     */
    public static void addVRelHClose(PathBuilder x, float x2, float y, float dx, float dy) {
        x.verticalLineToRelative(x2);
        x.horizontalLineToRelative(y);
        x.close();
        x.moveTo(dx, dy);
    }

    public static void addVCloseMove(PathBuilder x, float x2, float y, float dx, float dx1) {
        x.verticalLineTo(x2);
        x.close();
        x.moveTo(y, dx);
        x.verticalLineToRelative(dx1);
    }

    public static void addHLineLineClose(PathBuilder x, float x2, float y, float dx) {
        x.horizontalLineTo(x2);
        x.lineTo(y, dx);
        x.close();
    }

    public static void addVLineHRelVRel(PathBuilder x, float x2, float dx, float dy) {
        x.verticalLineTo(x2);
        x.horizontalLineToRelative(dx);
        x.verticalLineToRelative(dy);
    }

    public static void addLineHRelVLine(PathBuilder x, float x2, float y, float dx, float y2) {
        x.lineTo(x2, y);
        x.horizontalLineToRelative(dx);
        x.verticalLineTo(y2);
    }

    /**
     * Argument order is relative dx, then absolute y, then absolute x, before the subpath closes.
     */
    public static void addHRelVLineHClose(PathBuilder x, float dx, float y, float x2) {
        x.horizontalLineToRelative(dx);
        x.verticalLineTo(y);
        x.horizontalLineTo(x2);
        x.close();
    }

    public static void addHRelLineRelHRel(PathBuilder x, float dx, float dx1, float dy, float dx2) {
        x.horizontalLineToRelative(dx);
        x.lineToRelative(dx1, dy);
        x.horizontalLineToRelative(dx2);
    }

    /**
     * StringBuilder.append(Object) uses String.valueOf, so a class renders as "class Name" or
     * "interface Name", and null renders as "null".
     */
    public static String appendClass(Class c, String prefix) {
        return new StringBuilder(prefix).append(c).toString();
    }

    public static String appendValue(Object value, String prefix) {
        return new StringBuilder(prefix).append(value).toString().toString();
    }

    public static String wrapValue(String prefix, Object value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    /**
     * Appends in argument order; (sb, 3, "x", 4, "y") adds "3x4y".
     */
    public static void appendIntsWithSuffixes(StringBuilder builder, int first, String firstSuffix, int second, String secondSuffix) {
        builder.append(first);
        builder.append(firstSuffix);
        builder.append(second);
        builder.append(secondSuffix);
    }

    // Bit 1 of the mask means "fill" was not passed and defaults to true.
    public static Modifier weightDefault(RowScope $this$weightDefault, Modifier modifier, float f, boolean z, int i, Object obj) {
        // A non-null last argument goes to throwUnsupportedOperation; null is returned only if
        // that call comes back.
        if (obj == null) {
            if ((i & 2) != 0) {
                z = true;
            }
            return $this$weightDefault.weight(modifier, f, z);
        }
        CrashlyticsRegistrarHost.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: weight");
        return null;
    }

    public static long rendererTimeoutUs(Renderer $this$rendererTimeoutUs) {
        // Returns 1,000,000 when the renderer is in state 1 and is either ready or ended;
        // otherwise returns 10,000.
        return ($this$rendererTimeoutUs.getState() == 1 && ($this$rendererTimeoutUs.isReady() || $this$rendererTimeoutUs.isEnded())) ? 1000000L : 10000L;
    }

    // Bit 0 of the mask means the priority was not passed and defaults to MutatePriority.Default.
    public static Object scrollDefault$default(ScrollableState this_$default, MutatePriority mutatePriority, Function2 function2, ScrollContinuation continuation, int i, Object obj) {
        // Same bridge shape as weightDefault: with obj null, the mask fills in the priority before
        // delegating to scroll.
        if (obj == null) {
            if ((i & 1) != 0) {
                mutatePriority = MutatePriority.Default;
            }
            return this_$default.scroll(mutatePriority, function2, continuation);
        }
        CrashlyticsRegistrarHost.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: scroll");
        return null;
    }

    /**
     * Returns 1 at the first item whose status is 1, else 2, so an empty collection gives 2. Each
     * item is cast to StatefulItem.
     */
    public static final int anyItemActive(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (((StatefulItem) it.next()).getStatus() == 1) {
                return 1;
            }
        }
        return 2;
    }
}
