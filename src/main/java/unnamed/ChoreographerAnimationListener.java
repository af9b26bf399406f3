/*
 * Tracks, per animator, whether it was cancelled, and when an animator ends without a cancel it
 * posts a frame callback on the Choreographer held by ChoreographerHolder.current.
 * onAnimationStart stores false, onAnimationCancel stores true and onAnimationEnd reads that flag,
 * so the order start, cancel, end suppresses the post. The callback object is built once from
 * frameCallback and reused for later posts.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.Choreographer;

public final class ChoreographerAnimationListener extends AnimatorListenerAdapter {
    public int pendingFrames;
    public final AnimatorStateMap animatorStates = new AnimatorStateMap(0);
    public final CallbackHolder frameCallback = new CallbackHolder(this, false, (byte) 12);
    public final AnimatorSet animatorSet;
    public final int animatorCount;

    public ChoreographerAnimationListener(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
        this.animatorCount = -1;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.animatorStates.put(animator, Boolean.valueOf(true));
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // An animator with no entry, because neither start nor cancel was seen, still posts the
        // callback; only a stored true suppresses it.
        if (this.animatorStates.containsKey(animator) && ((Boolean) this.animatorStates.get(animator)).booleanValue()) {
            return;
        }
        Choreographer choreographer = ((ChoreographerHolder) ChoreographerHolder.current.get()).choreographer;
        CallbackHolder holder = this.frameCallback;
        // The frame callback is created lazily and reused afterwards
        FrameCallbackAdapter callback = (FrameCallbackAdapter) holder.frameCallback;
        if (callback == null) {
            callback = new FrameCallbackAdapter(holder);
            holder.frameCallback = callback;
        }
        choreographer.postFrameCallback(callback);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.animatorStates.put(animator, Boolean.valueOf(false));
    }
}
