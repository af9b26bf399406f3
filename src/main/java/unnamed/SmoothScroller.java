/*
 * Runs a RecyclerView smooth scroll toward targetPosition for a TvGridLayoutManager. Each
 * onAnimation step receives the distance just scrolled. While the target view is absent, it keeps
 * planning long linear runs in the direction given by computeScrollVectorForPosition. Once the
 * target view is found, it issues one decelerating scroll that lines the view up using the
 * manager's scroll offsets. stop resets the state, moves focus and selection to the target, and
 * detaches from both layout managers and the RecyclerView, so recyclerView and
 * attachedLayoutManager must be set before a step runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SmoothScroller {

    public boolean pendingScroll;
    public RecyclerView recyclerView;
    public final TvGridLayoutManager layoutManager;
    public final ScrollAction pendingAction;

    public boolean stopped;
    public boolean isPendingInitialRun;
    public boolean running;
    /**
     * A value of -1 means no target: onAnimation stops the scroller when it sees it, and stop
     * resets to it.
     */
    public int targetPosition = -1;
    public View targetView;
    public TvGridLayoutManager attachedLayoutManager;
    /**
     * Milliseconds per pixel, computed on the first call to calculateTimeForDistance and reused
     * afterwards.
     */
    public float distancePerPixel;

    public boolean hasCalculatedSpeed;
    /**
     * Remaining distance of the current linear run on each axis. When both reach zero, onAnimation
     * plans a new run or requests a jump.
     */
    public int targetDx;
    public int targetDy;
    public final LinearInterpolator linearInterpolator;

    public final DecelerateInterpolator decelerateInterpolator;
    public final DisplayMetrics displayMetrics;

    /**
     * Display metrics are captured once here, and the speed derived from them is cached on first
     * use. pendingAction starts with jumpToPosition -1 and changed false, and each step overwrites
     * its values before marking it changed.
     */
    public SmoothScroller(TvGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        Context context = layoutManager.hostView.getContext();
        ScrollAction action = new ScrollAction();
        action.jumpToPosition = -1;
        action.changed = false;
        action.consecutiveUpdates = 0;
        action.dx = 0;
        action.dy = 0;
        action.duration = Integer.MIN_VALUE;
        action.interpolator = null;
        this.pendingAction = action;
        this.linearInterpolator = new LinearInterpolator();
        this.decelerateInterpolator = new DecelerateInterpolator();
        this.hasCalculatedSpeed = false;
        this.targetDx = 0;
        this.targetDy = 0;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }


    public abstract PointF computeScrollVectorForPosition(int i);

    // Scroll time for a pixel distance, raised to a minimum derived from the main axis size.
    public final int calculateTimeForDistance(int i) {
        float distance = Math.abs(i);
        boolean calculated = this.hasCalculatedSpeed;
        TvGridLayoutManager manager = this.layoutManager;
        if (!calculated) {
            // Example: at 320 dpi with a speed factor of 1, 25 / 320 = 0.078125 ms per pixel, so
            // 1000 px takes ceil(78.125) = 79 ms.
            this.distancePerPixel = (25.0f / this.displayMetrics.densityDpi) * manager.scrollSpeedFactor;
            this.hasCalculatedSpeed = true;
        }
        int time = (int) Math.ceil(distance * this.distancePerPixel);

        int axisSize = ((AlignmentAxis) manager.windowAlignment.mainAxis).size;
        if (axisSize > 0) {
            // The floor uses the signed i, so for negative distances it is negative and never
            // raises time. Example at 320 dpi and factor 1: i = 100 gives ceil(7.8125) = 8 ms, but
            // an axis size of 200 gives a floor of 30 / 200 * 100 = 15, so 15 is returned.
            float f = ((30.0f / axisSize) * i);
            if (time < f) {
                time = (int) f;
            }
        }
        return time;
    }

    /**
     * Called from stop unless isPendingInitialRun is set, and it relies on recyclerView and
     * targetPosition still being set. If the target view is not attached, a non-negative target is
     * passed to scrollToSelection with false. Otherwise focusPosition becomes the target and both
     * selection notifications fire.
     */
    public void dispatchTargetFocus() {
        View view = this.recyclerView.M.r(this.targetPosition);

        TvGridLayoutManager manager = this.layoutManager;
        if (view == null) {
            int i = this.targetPosition;
            if (i >= 0) {
                manager.scrollToSelection(i, false);
                return;
            }
            return;
        }
        int i2 = manager.focusPosition;
        int i3 = this.targetPosition;
        if (i2 != i3) {
            manager.focusPosition = i3;
        }
        if (manager.containsFocus()) {
            // Bit 32 is set only while requestFocus runs and cleared right after, so flag checks
            // made during the focus move see it and later checks do not.
            manager.flags |= 32;
            view.requestFocus();

            manager.flags &= -33;
        }

        manager.notifySelectionChanged();
        manager.notifySelectionPositioned();
    }

    /**
     * i and i2 are subtracted from the remaining x and y distances of the current linear run.
     */
    public void onAnimation(int i, int i2) {
        RecyclerView recyclerView = this.recyclerView;
        // stop acts only while running, and this call continues to the following steps either way.
        if (this.targetPosition == -1 || recyclerView == null) {
            stop();
        }

        // This branch runs only on the step after a jump was requested and the target view is
        // still absent. The sign of each vector component, -1, 0 or 1, is then passed to the
        // RecyclerView.
        if (this.pendingScroll && this.targetView == null && this.attachedLayoutManager != null) {
            PointF scrollVector = computeScrollVectorForPosition(this.targetPosition);
            if (scrollVector != null) {
                float f = scrollVector.x;
                if (f != 0.0f || scrollVector.y != 0.0f) {
                    recyclerView.a0((int) Math.signum(f), (int) Math.signum(scrollVector.y), null);
                }
            }
        }
        this.pendingScroll = false;
        View view = this.targetView;
        ScrollAction action = this.pendingAction;
        if (view != null) {
            this.recyclerView.getClass();
            androidx.recyclerview.widget.i holder = RecyclerView.G(view);
            // The found view counts only if its layout position still equals the target. Otherwise
            // the scroll has passed it, and targetView is cleared so the search continues.
            if ((holder != null ? holder.getLayoutPosition() : -1) == this.targetPosition) {
                View view2 = this.targetView;
                RecyclerState state = recyclerView.F0;
                TvGridLayoutManager manager = this.layoutManager;
                int[] offsets = TvGridLayoutManager.tmpOffsets;
                if (manager.getScrollOffsets(view2, null, offsets)) {
                    // offsets[0] goes to dx when horizontal and to dy when vertical, so the
                    // main-axis offset lands on the matching screen axis.
                    int i3 = !manager.isVertical ? offsets[0] : offsets[1];
                    int i4 = !manager.isVertical ? offsets[1] : offsets[0];
                    // Decelerating approach to the target view.
                    int duration = (int) Math.ceil(calculateTimeForDistance((int) Math.sqrt((i4 * i4) + (i3 * i3))) / 0.3356d);
                    // Example at 320 dpi and factor 1: offsets 300 and 400 give a 500 px distance,
                    // ceil(39.0625) = 40 ms, and 40 / 0.3356 = 119.2, so the duration is 120 ms.
                    action.dx = i3;
                    action.dy = i4;
                    action.duration = duration;
                    action.interpolator = this.decelerateInterpolator;
                    action.changed = true;
                }
                // The final scroll is issued before stop, and stop then moves focus to the target.
                action.runIfNeeded(recyclerView);
                stop();
            } else {
                Log.e("RecyclerView", "Passed over target position while smooth scrolling.");
                this.targetView = null;
            }
        }
        if (this.running) {
            RecyclerState state2 = recyclerView.F0;
            if (this.recyclerView.M.w() == 0) {
                stop();
            } else {
                // Each axis shrinks by the distance scrolled and is clamped to 0 once it reaches
                // or crosses zero, which the sign of the product reveals. Example: 100 - 120 =
                // -20, and 100 * -20 <= 0, so the remainder becomes 0.
                int i5 = this.targetDx;
                int i6 = i5 - i;
                if (i5 * i6 <= 0) {
                    i6 = 0;
                }
                this.targetDx = i6;
                int i7 = this.targetDy;
                int i8 = i7 - i2;
                if (i7 * i8 <= 0) {
                    i8 = 0;
                }
                this.targetDy = i8;
                if (i6 == 0 && i8 == 0) {
                    PointF scrollVector2 = computeScrollVectorForPosition(this.targetPosition);
                    if (scrollVector2 != null) {
                        float f2 = scrollVector2.x;
                        if (f2 != 0.0f || scrollVector2.y != 0.0f) {
                            float y = scrollVector2.y;
                            // Normalizing to unit length: (3, 4) has length 5 and becomes (0.6,
                            // 0.8), giving a planned run of (6000, 8000).
                            float length = (float) Math.sqrt((y * y) + (f2 * f2));
                            scrollVector2.x /= length;
                            scrollVector2.y /= length;
                            // Aim far along the normalized direction and keep scrolling linearly.
                            this.targetDx = (int) (10000.0f * scrollVector2.x);
                            this.targetDy = (int) (10000.0f * scrollVector2.y);
                            int time = calculateTimeForDistance(10000);
                            LinearInterpolator linearInterpolator = this.linearInterpolator;
                            // targetDx and targetDy keep the 10000 px plan, while the issued
                            // action covers 20% more distance over 20% more time at the same
                            // speed, e.g. (6000, 8000) becomes (7200, 9600).
                            int i9 = (int) (this.targetDx * 1.2f);
                            int i10 = (int) (this.targetDy * 1.2f);
                            int i11 = (int) (time * 1.2f);
                            action.dx = i9;
                            action.dy = i10;
                            action.duration = i11;
                            action.interpolator = linearInterpolator;
                            action.changed = true;
                        } else {
                            // A zero vector gives no direction, so a jump to the target position
                            // is requested and the scroller stops.
                            action.jumpToPosition = this.targetPosition;
                            stop();
                        }
                    } else {
                        // A null vector is handled the same way as a zero vector: jump to the
                        // target and stop.
                        action.jumpToPosition = this.targetPosition;
                        stop();
                    }
                }
            }
            // Whether a jump was requested is read before runIfNeeded. If the scroller is still
            // running afterwards, pendingScroll is set so the next step takes the nudge branch
            // above.
            boolean z = action.jumpToPosition >= 0;
            action.runIfNeeded(recyclerView);
            if (z && this.running) {
                this.pendingScroll = true;
                recyclerView.C0.b();
            }
        }
    }

    /**
     * Only the first call while running has any effect, so repeated calls are harmless.
     */
    public final void stop() {
        if (!this.running) {
            return;
        }
        this.running = false;
        this.targetDy = 0;
        this.targetDx = 0;

        // Focus is dispatched before recyclerView and targetPosition are cleared below, because
        // dispatchTargetFocus reads both.
        if (!this.isPendingInitialRun) {
            dispatchTargetFocus();
        }

        TvGridLayoutManager manager = this.layoutManager;
        // Each manager slot is cleared only if it still points at this scroller, so a newer
        // scroller registered there is left alone.
        if (manager.currentSmoothScroller == this) {
            manager.currentSmoothScroller = null;
        }
        TvGridLayoutManager manager2 = this.layoutManager;
        if (manager2.pendingMoveSmoothScroller == this) {
            manager2.pendingMoveSmoothScroller = null;
        }
        this.recyclerView.F0.targetPosition = -1;
        this.targetView = null;
        this.targetPosition = -1;
        this.pendingScroll = false;

        // attachedLayoutManager must be non-null here, and its scroller slot is cleared only if it
        // still holds this scroller.
        androidx.recyclerview.widget.g attached = this.attachedLayoutManager;
        if (attached.e == this) {
            attached.e = null;
        }
        this.attachedLayoutManager = null;
        this.recyclerView = null;
    }
}
