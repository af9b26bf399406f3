/*
 * Static helpers that each run a short fixed sequence of calls on a receiver passed as the first
 * argument or built inside. Most of them add line, move or close commands to a Compose PathBuilder
 * in a set order. The absolute commands (lineTo, horizontalLineTo, verticalLineTo) take
 * coordinates, while the Relative ones take offsets from the current point. The build methods
 * create a fresh PathBuilder that starts with moveTo and return it for further commands, and the
 * buildClosed methods return the node list after closing. The rest forward to Compose runtime,
 * media logging and Ktor request typing calls.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.text.selection.BaseTextPreparedSelection;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.input.pointer.AwaitPointerEventScope;
import androidx.compose.ui.input.pointer.PointerEventPass;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.unit.Dp;
import androidx.media3.common.util.Log;

import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.util.reflect.TypeInfoJvmKt;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class ComposeHelpers {
    /**
     * Goes vertically by f, across by f2, vertically by f3, then to absolute x f4 and closes; e.g.
     * from (0,0) with 5, 3, -5, 0 it visits (0,5), (3,5), (3,0) and (0,0).
     */
    public static void appendStepClosed(PathBuilder $this$appendStepClosed, float f, float f2, float f3, float f4) {
        $this$appendStepClosed.verticalLineToRelative(f);
        $this$appendStepClosed.horizontalLineToRelative(f2);
        $this$appendStepClosed.verticalLineToRelative(f3);
        $this$appendStepClosed.horizontalLineTo(f4);
        $this$appendStepClosed.close();
    }

    /**
     * Goes to absolute x f, takes a diagonal offset (f2, f3), then goes to absolute x f4, leaving
     * the path open; e.g. from (0,0) with 2, 1, 1, 5 it visits (2,0), (3,1) and (5,1).
     */
    public static void appendZigzagSegment(PathBuilder $this$appendZigzagSegment, float f, float f2, float f3, float f4) {
        $this$appendZigzagSegment.horizontalLineTo(f);
        $this$appendZigzagSegment.lineToRelative(f2, f3);
        $this$appendZigzagSegment.horizontalLineTo(f4);
    }

    /**
     * Closing first makes the moveTo start a new subpath at (f, f2), which then runs to absolute y
     * f3 and across by f4.
     */
    public static void appendMoveAndLines(PathBuilder $this$appendMoveAndLines, float f, float f2, float f3, float f4) {
        $this$appendMoveAndLines.close();
        $this$appendMoveAndLines.moveTo(f, f2);
        $this$appendMoveAndLines.verticalLineTo(f3);
        $this$appendMoveAndLines.horizontalLineToRelative(f4);
    }

    /**
     * Default-argument bridge: bit 0 of i set means the pass was omitted, so PointerEventPass.Main
     * replaces it (i = 1 gives Main, i = 0 keeps the given pass). A non-null obj goes to
     * throwUnsupported, and the null return is reached only if that call returns.
     */
    public static Object awaitPointerEventDefaults(AwaitPointerEventScope $super, PointerEventPass pointerEventPass, PointerEventContinuation continuationImpl, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                pointerEventPass = PointerEventPass.Main;
            }
            return $super.awaitPointerEvent(pointerEventPass, continuationImpl);
        } else {
            CrashlyticsRegistrarHost.throwUnsupported("Super calls with default arguments not supported in this target, function: awaitPointerEvent");
            return null;
        }
    }

    /**
     * Clears the cached x of the selection state as a side effect before returning the text
     * length.
     */
    public static int getTextLengthResettingX(BaseTextPreparedSelection $this$getTextLengthResettingX) {
        $this$getTextLengthResettingX.getState().resetCachedX();
        return $this$getTextLengthResettingX.getText$foundation().length();
    }

    /**
     * Reads the aggregate child kind set from the head of the layout node's node chain.
     */
    public static int getAggregateChildKindSet(LayoutNode $this$getAggregateChildKindSet) {
        return $this$getAggregateChildKindSet.getNodes$ui().getHead$ui().getAggregateChildKindSet$ui();
    }

    /**
     * New path at (f, f2), then to absolute y f3, then across by f4; e.g. 1, 1, 4, 2 gives (1,1),
     * (1,4) and (3,4).
     */
    public static PathBuilder buildStepPathA(float f, float f2, float f3, float f4) {
        PathBuilder $this$buildStepPathA_u240cf9w_u24lambda_u240 = new PathBuilder();
        $this$buildStepPathA_u240cf9w_u24lambda_u240.moveTo(f, f2);
        $this$buildStepPathA_u240cf9w_u24lambda_u240.verticalLineTo(f3);
        $this$buildStepPathA_u240cf9w_u24lambda_u240.horizontalLineToRelative(f4);
        return $this$buildStepPathA_u240cf9w_u24lambda_u240;
    }

    /**
     * New path at (f, f2), then vertical offset f3, absolute x f4 and vertical offset f5; e.g. 0,
     * 0, 2, 5, -2 gives (0,2), (5,2) and (5,0).
     */
    public static PathBuilder buildStepPathB(float f, float f2, float f3, float f4, float f5) {
        PathBuilder $this$buildStepPathB_u240cf9w_u24lambda_u240 = new PathBuilder();
        $this$buildStepPathB_u240cf9w_u24lambda_u240.moveTo(f, f2);
        $this$buildStepPathB_u240cf9w_u24lambda_u240.verticalLineToRelative(f3);
        $this$buildStepPathB_u240cf9w_u24lambda_u240.horizontalLineTo(f4);
        $this$buildStepPathB_u240cf9w_u24lambda_u240.verticalLineToRelative(f5);
        return $this$buildStepPathB_u240cf9w_u24lambda_u240;
    }

    /**
     * Puts str before the current text of sb and leaves sb unchanged; a null str fails in the
     * StringBuilder constructor.
     */
    public static String concatWithBuilder(String str, StringBuilder sb) {
        return new StringBuilder(str).append((Object) sb).toString();
    }

    /**
     * Mutates sb and returns its whole text; e.g. sb holding "x=" with 42 and ';' yields "x=42;".
     */
    public static String appendIntAndChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    /**
     * The returned list holds every node in the builder, including any added before this call.
     */
    public static List buildClosedPathNodes(PathBuilder $this$buildClosedPathNodes, float f, float f2, float f3) {
        $this$buildClosedPathNodes.lineToRelative(f, f2);
        $this$buildClosedPathNodes.horizontalLineToRelative(f3);
        $this$buildClosedPathNodes.close();
        return $this$buildClosedPathNodes.getNodes();
    }

    /**
     * Alternates relative horizontal and absolute vertical moves; e.g. from (0,0) with 4, 2, -4, 0
     * it traces (4,0), (4,2), (0,2) and (0,0), then closes.
     */
    public static List buildClosedPolygonNodes(PathBuilder $this$buildClosedPolygonNodes, float f, float f2, float f3, float f4) {
        $this$buildClosedPolygonNodes.horizontalLineToRelative(f);
        $this$buildClosedPolygonNodes.verticalLineTo(f2);
        $this$buildClosedPolygonNodes.horizontalLineToRelative(f3);
        $this$buildClosedPolygonNodes.verticalLineTo(f4);
        $this$buildClosedPolygonNodes.close();
        return $this$buildClosedPolygonNodes.getNodes();
    }

    /**
     * Sets the composite key hash to num through the first composer and reconciles the
     * deactivated-node assertion through the second, then returns the modifier setter for the
     * caller to apply.
     */
    public static Function2 setNodeUpdater(ComposeUiNode.Companion $this$setNodeUpdater, Composer $composer, Integer num, Composer $composer2) {
        Updater.set_impl_2($composer, num, $this$setNodeUpdater.getSetCompositeKeyHash());
        Updater.reconcile_impl($composer2, $this$setNodeUpdater.getApplyOnDeactivatedNodeAssertion());
        return $this$setNodeUpdater.getSetModifier();
    }

    /**
     * Emits a Spacer whose width is f dp, built on the given Modifier companion, and passes i as
     * the Spacer's int argument.
     */
    public static void addFixedSpacer(float f, int i, Composer $composer, Modifier.Companion $composer2) {
        SpacerKt.Spacer(SizeKt.width_3ABfNKs($composer2, Dp.constructor_impl(f)), $composer, i);
    }

    /**
     * Tag is str2 and the message is str followed by i; e.g. "retry " and 3 give "retry 3".
     */
    public static void logWarning(int i, String str, String str2) {
        Log.w(str2, new StringBuilder(str).append(i).toString());
    }

    /**
     * Passes the resolver's result for jClass, together with type and kTypeHolder, to typeInfoImpl
     * and sets the result as the request's body type.
     */
    public static void setTypedBody(TypeInfoResolver $super, Class jClass, Type type, KTypeHolder kTypeHolder, HttpRequestBuilder httpRequestBuilder) {
        httpRequestBuilder.setBodyType(TypeInfoJvmKt.typeInfoImpl(type, $super.resolve(jClass), kTypeHolder));
    }

    /**
     * To absolute y f, then absolute x f2, then vertical offset f3, leaving the subpath open.
     */
    public static void appendVerticalStep(PathBuilder $this$appendVerticalStep, float f, float f2, float f3) {
        $this$appendVerticalStep.verticalLineTo(f);
        $this$appendVerticalStep.horizontalLineTo(f2);
        $this$appendVerticalStep.verticalLineToRelative(f3);
    }

    /**
     * Two absolute segments to (f, f2) and (f3, f4), then close; this forms a triangle with the
     * current point.
     */
    public static void appendTriangle(PathBuilder $this$appendTriangle, float f, float f2, float f3, float f4) {
        $this$appendTriangle.lineTo(f, f2);
        $this$appendTriangle.lineTo(f3, f4);
        $this$appendTriangle.close();
    }

    /**
     * Appends str, the decimal j and then str2 (e.g. "size=", 10, "B" adds "size=10B"); the caller
     * reads the result from sb.
     */
    public static void appendLabeledValue(StringBuilder sb, String str, long j, String str2) {
        sb.append(str);
        sb.append(j);
        sb.append(str2);
    }

    /**
     * Runs the block with the composer and i boxed as an Integer, ends the current node and
     * reports whether composition tracing is active.
     */
    public static boolean invokeAndEndNode(Composer $composer, int i, Function2 $block) {
        $block.invoke($composer, Integer.valueOf(i));
        $composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * New path at (f, f2), then horizontal offset f3, absolute y f4 and horizontal offset f5.
     */
    public static PathBuilder buildStepPathC(float f, float f2, float f3, float f4, float f5) {
        PathBuilder $this$buildStepPathC_u240cf9w_u24lambda_u240 = new PathBuilder();
        $this$buildStepPathC_u240cf9w_u24lambda_u240.moveTo(f, f2);
        $this$buildStepPathC_u240cf9w_u24lambda_u240.horizontalLineToRelative(f3);
        $this$buildStepPathC_u240cf9w_u24lambda_u240.verticalLineTo(f4);
        $this$buildStepPathC_u240cf9w_u24lambda_u240.horizontalLineToRelative(f5);
        return $this$buildStepPathC_u240cf9w_u24lambda_u240;
    }

    /**
     * To absolute x f, vertical offset f2, then absolute x f3; e.g. from (0,0) with 3, 2, 6 it
     * visits (3,0), (3,2) and (6,2).
     */
    public static void appendHorizontalStep(PathBuilder $this$appendHorizontalStep, float f, float f2, float f3) {
        $this$appendHorizontalStep.horizontalLineTo(f);
        $this$appendHorizontalStep.verticalLineToRelative(f2);
        $this$appendHorizontalStep.horizontalLineTo(f3);
    }

    /**
     * Uses only offsets, so the pen moves by (f2+f4, f+f3) in total from wherever it starts.
     */
    public static void appendAlternatingSteps(PathBuilder $this$appendAlternatingSteps, float f, float f2, float f3, float f4) {
        $this$appendAlternatingSteps.verticalLineToRelative(f);
        $this$appendAlternatingSteps.horizontalLineToRelative(f2);
        $this$appendAlternatingSteps.verticalLineToRelative(f3);
        $this$appendAlternatingSteps.horizontalLineToRelative(f4);
    }

    /**
     * Like invokeAndEndNode, but the current node stays open.
     */
    public static boolean invokeTraced(Composer $composer, int i, Function2 $block) {
        $block.invoke($composer, Integer.valueOf(i));
        return ComposerKt.isTraceInProgress();
    }

    /**
     * To absolute x f, vertical offset f2, absolute x f3, then closes back to the subpath start.
     */
    public static void appendClosedStep(PathBuilder $this$appendClosedStep, float f, float f2, float f3) {
        $this$appendClosedStep.horizontalLineTo(f);
        $this$appendClosedStep.verticalLineToRelative(f2);
        $this$appendClosedStep.horizontalLineTo(f3);
        $this$appendClosedStep.close();
    }

    /**
     * Vertical offset f, then absolute x f2, then a straight relative segment (f3, f4).
     */
    public static void appendCurveStep(PathBuilder $this$appendCurveStep, float f, float f2, float f3, float f4) {
        $this$appendCurveStep.verticalLineToRelative(f);
        $this$appendCurveStep.horizontalLineTo(f2);
        $this$appendCurveStep.lineToRelative(f3, f4);
    }

    /**
     * Straight relative segment (f, f2), then horizontal offset f3, then absolute y f4.
     */
    public static void appendCurveThenStep(PathBuilder $this$appendCurveThenStep, float f, float f2, float f3, float f4) {
        $this$appendCurveThenStep.lineToRelative(f, f2);
        $this$appendCurveThenStep.horizontalLineToRelative(f3);
        $this$appendCurveThenStep.verticalLineTo(f4);
    }

    /**
     * Straight line to absolute (f, f2), then offsets f3 across and f4 down or up.
     */
    public static void appendLineStep(PathBuilder $this$appendLineStep, float f, float f2, float f3, float f4) {
        $this$appendLineStep.lineTo(f, f2);
        $this$appendLineStep.horizontalLineToRelative(f3);
        $this$appendLineStep.verticalLineToRelative(f4);
    }

    /**
     * Closes after the two offsets, then starts a new subpath at (f3, f4) without drawing a
     * segment to it.
     */
    public static void appendClosedMove(PathBuilder $this$appendClosedMove, float f, float f2, float f3, float f4) {
        $this$appendClosedMove.horizontalLineToRelative(f);
        $this$appendClosedMove.verticalLineToRelative(f2);
        $this$appendClosedMove.close();
        $this$appendClosedMove.moveTo(f3, f4);
    }
}
