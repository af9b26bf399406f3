/*
 * Installs a composable as an activity's content. If the first child of the android.R.id.content
 * container is a ComposeView, it reuses that view. Otherwise it builds a new ComposeView and sets
 * its content. It then puts the activity on the decor view as owner under three view-tree lookups
 * wherever none is set, and only after that calls setContentView with wrap-content parameters.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.platform.ComposeView;

import kotlin.jvm.functions.Function2;

public abstract class ComposeContentSetter {
    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
     */
    public static final ViewGroup.LayoutParams DEFAULT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(-2, -2);

    public static void setComposeContent(HostActivity componentActivity, ComposableLambda composableLambda) {
        ComposeView composeView;
        View decorView = componentActivity.getWindow().getDecorView();
        ViewGroup viewGroup = (ViewGroup) decorView.findViewById(android.R.id.content);
        View childAt = viewGroup.getChildAt(0);
        if (childAt instanceof ComposeView) {
            composeView = (ComposeView) childAt;
        } else {
            composeView = null;
        }
        if (composeView != null) {
            // The reused view gets a null parent composition context before its content is
            // replaced. No owner setup is done on this path.
            composeView.setParentCompositionContext(null);
            composeView.setContent((Function2) composableLambda);
        } else {
            // The trailing 6 and null are the Kotlin default-argument mask and marker, so only the
            // context is passed explicitly.
            ComposeView composeView2 = new ComposeView(componentActivity, null, 0, 6, null);
            composeView2.setParentCompositionContext(null);
            composeView2.setContent((Function2) composableLambda);
            View decorView2 = componentActivity.getWindow().getDecorView();
            // Attach the activity to the decor view as owner wherever none is set yet.
            if (FlowStateKt.findViewTreeOwner(decorView2) == null) {
                FlowStateKt.setViewTreeOwner(decorView2, componentActivity);
            }
            if (ViewTreeOwnerTags.findViewTreeOwner(decorView2) == null) {
                ViewTreeOwnerTags.setViewTreeOwner(decorView2, componentActivity);
            }
            if (ViewTreeStateTags.findViewTreeOwner(decorView2) == null) {
                ViewTreeStateTags.setViewTreeOwner(decorView2, componentActivity);
            }
            // The owners are set on the decor view before setContentView, so they are already
            // present when the new view is added to the window.
            componentActivity.setContentView(composeView2, DEFAULT_LAYOUT_PARAMS);
        }
    }
}
