/*
 * An animator listener that acts only when an animation ends without being cancelled. It then
 * branches on whether the owner's animated value is exactly 0.0. That path sets A to 0 and calls
 * f(0); otherwise it sets A to 2 and invalidates s.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {
    public boolean cancelled = false;
    public final androidx.recyclerview.widget.b owner;

    public ItemAnimatorListener(androidx.recyclerview.widget.b bVar) {
        this.owner = bVar;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            androidx.recyclerview.widget.b bVar = this.owner;
            if (((Float) bVar.z.getAnimatedValue()).floatValue() == 0.0f) {
                bVar.A = 0;
                bVar.f(0);
                return;
            } else {
                bVar.A = 2;
                bVar.s.invalidate();
                return;
            }
        }
        // A cancelled run skips the end handling once and clears the flag, so the next animation
        // is handled normally.
        this.cancelled = false;
    }
}
