/*
 * Scrolls a list automatically while a touch rests near a view's edge. onTouch turns the touch
 * position into a signed vertical velocity with computeScrollDelta and computeEdgeAmount, and
 * stores it in the shared ScrollRampState. It then starts a DispatchRunnable if
 * canScrollInDirection says the list can still move that way. The isScrolling, isAnimating and
 * hasPostedRunnable flags keep scrolling from being started twice. Lifting or cancelling the touch
 * calls updateScrollState, which freezes the ramp at its current time and value.
 */
package unnamed;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import java.util.WeakHashMap;

public final class AutoScrollTouchListener implements View.OnTouchListener
{
    /**
     * Created lazily by the first onTouch that starts scrolling and reused afterwards; it is built
     * with this listener as its argument.
     */
    public DispatchRunnable scrollRunnable;
    /**
     * Shapes the edge amount: values in 0..1 are squared by the default AccelerateInterpolator
     * before scaling, so speed builds slowly near the inner border of the edge zone.
     */
    public final AccelerateInterpolator interpolator;
    /**
     * Each per-axis array uses index 0 for horizontal and index 1 for vertical, matching the two
     * computeScrollDelta calls in onTouch.
     */
    public final float[] edgeRatio;
    public final float[] maxRange;
    public final float[] accelerationRate;
    public final float[] minVelocity;
    public final float[] maxVelocity;
    /**
     * False after construction; while false, onTouch ignores every event.
     */
    public boolean enabled;
    /**
     * Set together with isScrolling when scrolling starts; while true, updateScrollState only
     * clears isScrolling.
     */
    public boolean isAnimating;
    public boolean isTouching;
    public final int delayMillis;
    public boolean isScrolling;
    /**
     * Cleared on ACTION_DOWN and set after each start, so only the first start after a down can be
     * delayed.
     */
    public boolean hasPostedRunnable;
    /**
     * The constructor sets listView and targetView to the same object. listView is queried for
     * list bounds, and targetView sizes the velocity and receives posted runnables.
     */
    public final ListSelectionHost listView;
    public final ListSelectionHost targetView;
    public final ScrollRampState scrollState;
    /**
     * Read once when the class loads and used as the delay before the first start.
     */
    public static final int tapTimeout;

    /**
     * Bounds b to [n, a], checking the upper bound first; if n exceeds a, values above a give a
     * and all others give n.
     */
    public static float clamp(float b, final float n, final float a) {
        if (b > a) {
            return a;
        }
        if (b < n) {
            b = n;
        }
        return b;
    }

    /**
     * Uses a as the touch coordinate, n as the view size and n2 as the target size. The edge zone
     * is edgeRatio*n capped by maxRange, and the leading-edge amount is subtracted from the
     * trailing one. Example: n=1000 gives a zone of 200, and a=950 gives 0.75-0. Squaring gives
     * 0.5625, and multiplying by 0.001*1000 gives 0.5625, which is raised to minVelocity (0.63 at
     * density 2).
     */
    public final float computeScrollDelta(final int index, float a, final float n, final float n2) {
        final float clamp = clamp(this.edgeRatio[index] * n, 0.0f, this.maxRange[index]);
        final float computeEdgeAmount = this.computeEdgeAmount(a, clamp);
        a = this.computeEdgeAmount(n - a, clamp) - computeEdgeAmount;
        // The sign is removed before interpolation and restored after, so the interpolator only
        // sees 0..1 and both directions are shaped alike.
        if (a < 0.0f) {
            a = -this.interpolator.getInterpolation(-a);
            a = clamp(a, -1.0f, 1.0f);
        }
        else if (!(a > 0.0f)) {
            a = 0.0f;
        }
        else {
            a = this.interpolator.getInterpolation(a);
            a = clamp(a, -1.0f, 1.0f);
        }
        // A zero amount returns 0 directly, skipping the clamp that would otherwise raise it to
        // minVelocity.
        if (a == 0.0f) {
            return 0.0f;
        }
        final float n4 = this.accelerationRate[index] * n2;
        final float n5 = this.minVelocity[index];
        final float n6 = this.maxVelocity[index];
        // The magnitude is clamped to [minVelocity, maxVelocity] and the sign is reapplied, so any
        // nonzero amount moves at least at minVelocity.
        if (a > 0.0f) {
            return clamp(a * n4, n5, n6);
        }
        return -clamp(-a * n4, n5, n6);
    }

    /**
     * Called on ACTION_UP and ACTION_CANCEL. Otherwise it bounds the time since startTime to
     * 0..rampDownDuration as effectiveRampDown, so a start 800 ms ago gives 500. It also stores
     * the current ramp value and time as the stop point.
     */
    public final void updateScrollState() {
        if (this.isAnimating) {
            this.isScrolling = false;
            return;
        }
        final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        final ScrollRampState scrollState = this.scrollState;
        int f = (int)(currentAnimationTimeMillis - scrollState.startTime);
        final short b = scrollState.rampDownDuration;
        int n;
        if (f > b) {
            n = b;
        }
        else {
            n = f;
            if (f < 0) {
                n = 0;
            }
        }
        scrollState.effectiveRampDown = n;
        scrollState.stopValue = scrollState.valueAt(currentAnimationTimeMillis);
        scrollState.stopTime = currentAnimationTimeMillis;
    }

    /**
     * n is the distance from an edge and n2 is the zone width. Inside the zone the result falls
     * linearly from 1 at the edge to 0 at the border, so 50 of 200 gives 0.75. A negative distance
     * gives 1 only while isScrolling; a zero width, or a distance at or beyond the zone, gives 0.
     */
    public final float computeEdgeAmount(final float n, final float n2) {
        if (n2 != 0.0f && n < n2) {
            if (n >= 0.0f) {
                return 1.0f - n / n2;
            }
            if (this.isScrolling) {
                return 1.0f;
            }
        }
        return 0.0f;
    }

    /**
     * Reduces targetVelocity to its sign, and zero yields NaN, which casts to 0 and returns false.
     * An empty list also returns false. Forward is refused when the last item is visible with its
     * bottom within the height; backward is refused when position 0 is first and its top is at or
     * below 0.
     */
    public final boolean canScrollInDirection() {
        final float c = this.scrollState.targetVelocity;
        final int n = (int)(c / Math.abs(c));
        if (n == 0) {
            return false;
        }
        final ListSelectionHost listSelectionHost = this.listView;
        final int count = listSelectionHost.getCount();
        if (count != 0) {
            final int childCount = listSelectionHost.getChildCount();
            final int firstVisiblePosition = listSelectionHost.getFirstVisiblePosition();
            if (n > 0) {
                if (firstVisiblePosition + childCount >= count && listSelectionHost.getChildAt(childCount - 1).getBottom() <= listSelectionHost.getHeight()) {
                    return false;
                }
            }
            else if (n >= 0 || (firstVisiblePosition <= 0 && listSelectionHost.getChildAt(0).getTop() >= 0)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (!this.enabled) {
            return false;
        }
        // Action 0 is down, 1 up, 2 move and 3 cancel. Up and cancel stop the ramp, and any other
        // action returns false. Down resets the touch flags and then, like move, continues below.
        final int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        return 0 != 0;
                    }
                    this.updateScrollState();
                    return false;
                }
            }
            else {
                this.updateScrollState();
                return false;
            }
        }
        else {
            this.isTouching = true;
            this.hasPostedRunnable = false;
        }
        // Only the vertical result is kept.
        this.computeScrollDelta(0, motionEvent.getX(), (float)view.getWidth(), (float)this.targetView.getWidth());
        this.scrollState.targetVelocity = this.computeScrollDelta(1, motionEvent.getY(), (float)view.getHeight(), (float)this.targetView.getHeight());
        // Stops here while a scroll is already running or the list cannot move toward the
        // velocity's sign.
        if (this.isScrolling || !this.canScrollInDirection()) {
            return false;
        }
        DispatchRunnable scrollRunnable = this.scrollRunnable;
        if (scrollRunnable == null) {
            scrollRunnable = new DispatchRunnable((byte)1, this);
            this.scrollRunnable = scrollRunnable;
        }
        this.isScrolling = true;
        this.isAnimating = true;
        // After a down, the first start is posted on the animation timeline after tapTimeout; a
        // delay of zero or less, or a later start, runs the runnable inline.
        if (!this.hasPostedRunnable) {
            final int delayMillis = this.delayMillis;
            if (delayMillis > 0) {
                final WeakHashMap viewMap = ViewRegistry.viewMap;
                this.targetView.postOnAnimationDelayed((Runnable)scrollRunnable, (long)delayMillis);
            }
            else {
                scrollRunnable.run();
            }
        }
        else {
            scrollRunnable.run();
        }
        this.hasPostedRunnable = true;
        // Returns false even after starting, leaving the event to the view's own handling.
        return false;
    }

    /**
     * Velocity limits are scaled by density and divided by 1000: at density 2, maxVelocity is
     * (int)3150.5/1000 = 3.15 and minVelocity is (int)630.5/1000 = 0.63. Edge zones are 20% of the
     * view size with no cap, and both ramps last 500 ms.
     */
    public AutoScrollTouchListener(final ListSelectionHost listView) {
        final ScrollRampState scrollState = new ScrollRampState();
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.stopTime = -1L;
        scrollState.deltaTime = 0L;
        this.scrollState = scrollState;
        this.interpolator = new AccelerateInterpolator();
        this.edgeRatio = new float[] { 0.0f, 0.0f };
        this.maxRange = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
        this.accelerationRate = new float[] { 0.0f, 0.0f };
        this.minVelocity = new float[] { 0.0f, 0.0f };
        this.maxVelocity = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
        this.targetView = listView;
        final float density = Resources.getSystem().getDisplayMetrics().density;
        final float n = (int)(1575.0f * density + 0.5f) / 1000.0f;
        this.maxVelocity[0] = n;
        this.maxVelocity[1] = n;
        final float n2 = (int)(density * 315.0f + 0.5f) / 1000.0f;
        this.minVelocity[0] = n2;
        this.minVelocity[1] = n2;
        this.maxRange[0] = Float.MAX_VALUE;
        this.maxRange[1] = Float.MAX_VALUE;
        this.edgeRatio[0] = 0.2f;
        this.edgeRatio[1] = 0.2f;
        this.accelerationRate[0] = 0.001f;
        this.accelerationRate[1] = 0.001f;
        this.delayMillis = AutoScrollTouchListener.tapTimeout;
        this.scrollState.rampUpDuration = 500;
        this.scrollState.rampDownDuration = 500;
        this.listView = listView;
    }

    static {
        tapTimeout = ViewConfiguration.getTapTimeout();
    }
}
