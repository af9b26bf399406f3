/*
 * Holds a static shared CallbackPool and the Choreographer of the thread that constructs the
 * instance.
 */
package unnamed;

import android.view.Choreographer;

public final class FrameTimer {
    public static final CallbackPool SHARED_CALLBACKS = new CallbackPool((byte) 6);
    public final Choreographer choreographer = Choreographer.getInstance();
}
