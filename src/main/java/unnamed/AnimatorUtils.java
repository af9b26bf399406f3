/*
 * Forwards the auto-cancel flag to the given ObjectAnimator's setAutoCancel.
 */
package unnamed;

import android.animation.ObjectAnimator;

public abstract class AnimatorUtils {
    public static void setAutoCancel(ObjectAnimator objectAnimator, boolean z) {
        objectAnimator.setAutoCancel(z);
    }
}
