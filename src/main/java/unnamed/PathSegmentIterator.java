/*
 * Walks an Android Path as segments. Each next call asks a stepper for the next verb, which fills
 * a shared point buffer. The points are then copied into a PathSegment, or a DONE or CLOSE marker
 * is returned. The stepper is chosen once, by platform version, in the constructor.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;

import androidx.graphics.path.PathIteratorPreApi34Impl;

import java.util.ArrayList;
import java.util.Iterator;

public final class PathSegmentIterator implements Iterator, PathIterator {
    public final PathStepper stepper;

    public PathSegmentIterator(Path path, int conversionError, float epsilon) {
        // API 34 and later use PathStepperApi34, and older versions use the androidx pre-34
        // implementation; both receive the same path, conversion error and epsilon.
        this.stepper = Build.VERSION.SDK_INT >= 34 ? new PathStepperApi34(path, conversionError, epsilon) : new PathIteratorPreApi34Impl(path, conversionError, epsilon);
    }

    @Override
    public final boolean hasNext() {
        return this.stepper.hasNext();
    }

    @Override
    public final Object next() {
        PathStepper pathStepper = this.stepper;
        // The stepper's buffer d is reused on every call, so the coordinates are copied into new
        // PointF objects before the next call overwrites them.
        float[] points = pathStepper.d;
        PathVerb next = pathStepper.next(points, 0);
        if (next == PathVerb.Done) {
            return IterationMarker.DONE;
        }
        if (next == PathVerb.Close) {
            return IterationMarker.CLOSE;
        }
        // A conic's weight is read from slot 6 of the buffer; every other verb gets weight 0.
        float conicWeight = next == PathVerb.Conic ? points[6] : 0.0f;
        ArrayList arrayList = new ArrayList();
        int ordinal = next.ordinal();
        // The number of points follows the verb ordinal: 0 gives one point, 1 gives two, 2 and 3
        // give three, 4 gives four, and any other ordinal gives an empty array. For example,
        // ordinal 4 copies points[0] through points[7] into four PointF objects.
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2 && ordinal != 3) {
                    if (ordinal == 4) {
                        arrayList.add(new android.graphics.PointF(points[0], points[1]));
                        arrayList.add(new android.graphics.PointF(points[2], points[3]));
                        arrayList.add(new android.graphics.PointF(points[4], points[5]));
                        arrayList.add(new android.graphics.PointF(points[6], points[7]));
                    }
                } else {
                    arrayList.add(new android.graphics.PointF(points[0], points[1]));
                    arrayList.add(new android.graphics.PointF(points[2], points[3]));
                    arrayList.add(new android.graphics.PointF(points[4], points[5]));
                }
            } else {
                arrayList.add(new android.graphics.PointF(points[0], points[1]));
                arrayList.add(new android.graphics.PointF(points[2], points[3]));
            }
        } else {
            arrayList.add(new android.graphics.PointF(points[0], points[1]));
        }
        return new PathSegment(next, (android.graphics.PointF[]) arrayList.toArray(new android.graphics.PointF[0]), conicWeight);
    }

    @Override
    public final void remove() {
        // Always throws, so no segment can be removed through this iterator.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
