/*
 * Implements one android.util.Property over several target types, with the kind byte fixed at
 * construction choosing both the target class and the value read or written. Kinds 0 and 1 write
 * corner points of a RectAnimState, 2 to 4 move edges of a View, 5 to 7 drive an
 * IndicatorAnimState's alpha, diameter and offset, 8 a StreamPositionProvider's position, 9 goes
 * through ViewBoundsHelper.impl, and any other kind handles a View's clip bounds. get and set cast
 * the target and value to the types their kind expects, so a mismatch throws ClassCastException.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.leanback.widget.PagingIndicator;

public final class MultiPropertyAdapter extends Property {
    /**
     * Selects the branch in get and set; any value outside 0 to 9, including negative bytes, falls
     * to the clip-bounds branch.
     */
    public final byte kind;

    public MultiPropertyAdapter(Class cls, String str, byte b) {
        super(cls, str);
        this.kind = b;
    }

    @Override // android.util.Property
    public final Object get(Object obj) {
        switch (this.kind) {
            case 0:
                RectAnimState rectAnimState = (RectAnimState) obj;
                return null;
            case 1:
                RectAnimState rectAnimState2 = (RectAnimState) obj;
                return null;
            case 2:
                View view = (View) obj;
                return null;
            case 3:
                View view2 = (View) obj;
                return null;
            case 4:
                View view3 = (View) obj;
                return null;
            case 5:
                return Float.valueOf(((IndicatorAnimState) obj).alpha);
            case 6:
                return Float.valueOf(((IndicatorAnimState) obj).diameter);
            case 7:
                return Float.valueOf(((IndicatorAnimState) obj).offset);
            case 8:
                return ((StreamPositionProvider) obj).getStreamPosition();
            case 9:
                View view4 = (View) obj;
                return ViewBoundsHelper.impl.getValue(view4);
            default:
                return ((View) obj).getClipBounds();
        }
    }

    @Override // android.util.Property
    public final void set(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                RectAnimState rectAnimState = (RectAnimState) obj;
                PointF pointF = (PointF) obj2;
                // getClass only forces a NullPointerException on a null target before any field is
                // written.
                rectAnimState.getClass();
                int round = Math.round(pointF.x);
                rectAnimState.left = round;
                int round2 = Math.round(pointF.y);
                rectAnimState.top = round2;
                // Bounds are applied only once both corners have been set the same number of
                // times: top-left then bottom-right gives counts 1 and 1, so the second call runs
                // setBounds with all four edges and zeroes both counters.
                int i = ++rectAnimState.topLeftCalls;
                int i2 = rectAnimState.bottomRightCalls;
                if (i == i2) {
                    ViewBoundsHelper.setBounds(rectAnimState.view, round, round2, rectAnimState.right, rectAnimState.bottom);
                    rectAnimState.topLeftCalls = 0;
                    rectAnimState.bottomRightCalls = 0;
                    return;
                }
                return;
            case 1:
                RectAnimState rectAnimState2 = (RectAnimState) obj;
                PointF pointF2 = (PointF) obj2;
                rectAnimState2.getClass();
                int round3 = Math.round(pointF2.x);
                rectAnimState2.right = round3;
                int round4 = Math.round(pointF2.y);
                rectAnimState2.bottom = round4;
                // Mirrors the top-left branch; whichever corner arrives second triggers setBounds
                // with the four stored edges.
                int i3 = rectAnimState2.bottomRightCalls + 1;
                rectAnimState2.bottomRightCalls = i3;
                if (rectAnimState2.topLeftCalls == i3) {
                    ViewBoundsHelper.setBounds(rectAnimState2.view, rectAnimState2.left, rectAnimState2.top, round3, round4);
                    rectAnimState2.topLeftCalls = 0;
                    rectAnimState2.bottomRightCalls = 0;
                    return;
                }
                return;
            case 2:
                View view = (View) obj;
                PointF pointF3 = (PointF) obj2;
                // Keeps the current left and top and moves the right and bottom edges to the
                // rounded point.
                ViewBoundsHelper.setBounds(view, view.getLeft(), view.getTop(), Math.round(pointF3.x), Math.round(pointF3.y));
                return;
            case 3:
                View view2 = (View) obj;
                PointF pointF4 = (PointF) obj2;
                ViewBoundsHelper.setBounds(view2, Math.round(pointF4.x), Math.round(pointF4.y), view2.getRight(), view2.getBottom());
                return;
            case 4:
                View view3 = (View) obj;
                PointF pointF5 = (PointF) obj2;
                int round5 = Math.round(pointF5.x);
                int round6 = Math.round(pointF5.y);
                // Moves the view without resizing it: point (10.4, 20.6) with width 100 and height
                // 50 gives bounds 10, 21, 110, 71.
                ViewBoundsHelper.setBounds(view3, round5, round6, view3.getWidth() + round5, view3.getHeight() + round6);
                return;
            case 5:
                IndicatorAnimState indicatorAnimState = (IndicatorAnimState) obj;
                float floatValue = ((Float) obj2).floatValue();
                indicatorAnimState.alpha = floatValue;
                indicatorAnimState.applyAlpha();
                indicatorAnimState.indicator.invalidate();
                return;
            case 6:
                IndicatorAnimState indicatorAnimState2 = (IndicatorAnimState) obj;
                float floatValue2 = ((Float) obj2).floatValue();
                indicatorAnimState2.diameter = floatValue2;
                // The radius is half the diameter, so 12 gives 6, and scaledRadius multiplies it
                // by the indicator's U field before the redraw.
                float f2 = floatValue2 / 2.0f;
                indicatorAnimState2.radius = f2;
                PagingIndicator pagingIndicator = indicatorAnimState2.indicator;
                indicatorAnimState2.scaledRadius = pagingIndicator.U * f2;
                pagingIndicator.invalidate();
                return;
            case 7:
                IndicatorAnimState indicatorAnimState3 = (IndicatorAnimState) obj;
                float floatValue3 = ((Float) obj2).floatValue();
                // The stored offset carries both signs, so a value of 5 with shiftSign -1 and
                // layoutSign 1 is stored as -5.
                indicatorAnimState3.offset = floatValue3 * indicatorAnimState3.shiftSign * indicatorAnimState3.layoutSign;
                indicatorAnimState3.indicator.invalidate();
                return;
            case 8:
                ((StreamPositionProvider) obj).setStreamPosition((Integer) obj2);
                return;
            case 9:
                View view4 = (View) obj;
                float floatValue4 = ((Float) obj2).floatValue();
                ViewBoundsHelper.impl.setValue(view4, floatValue4);
                return;
            default:
                ((View) obj).setClipBounds((Rect) obj2);
                return;
        }
    }
}
