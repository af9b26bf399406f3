/*
 * Adapts a DrawableAnimationCallback to the platform Animatable2.AnimationCallback by forwarding
 * each start and end notification, with its drawable, to the wrapped callback without further
 * handling.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    public final DrawableAnimationCallback callback;

    public AnimationCallbackAdapter(DrawableAnimationCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        callback.onAnimationEnd(drawable);
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        callback.onAnimationStart(drawable);
    }
}
