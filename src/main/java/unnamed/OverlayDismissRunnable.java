/*
 * When run, removes an introductory overlay view from an activity's window decor view and fires
 * its dismissal listener. The overlay is read through the holder's owner field at run time, so the
 * runnable acts on whatever overlay the holder points to at that moment. Both kind values run the
 * same steps.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

public final class OverlayDismissRunnable implements Runnable {
    /**
     * Selects the switch branch; 0 and every other value perform the same work.
     */
    public final byte kind;
    public final CastFeatureHighlightCallback holder;
    public final Activity activity;

    public OverlayDismissRunnable(CastFeatureHighlightCallback holder, Activity activity, byte kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                IntroductoryOverlayView overlay;
                overlay = this.holder.owner;
                // Nothing happens unless the overlay is marked attached, so all three steps below
                // are skipped together.
                if (overlay.attached) {
                    ((ViewGroup) this.activity.getWindow().getDecorView()).removeView(overlay);
                    // The view is already removed from the decor view when the listener is told.
                    // The listener is optional, and null means no callback fires.
                    IntroductoryOverlay.OnOverlayDismissedListener onOverlayDismissedListener = overlay.dismissedListener;
                    if (onOverlayDismissedListener != null) {
                        onOverlayDismissedListener.onOverlayDismissed();
                    }
                    // Release runs only on the attached path, after the view has been removed and
                    // the listener notified.
                    overlay.release();
                    return;
                }
                return;
            default:
                IntroductoryOverlayView overlay2;
                overlay2 = this.holder.owner;
                if (overlay2.attached) {
                    ((ViewGroup) this.activity.getWindow().getDecorView()).removeView(overlay2);
                    IntroductoryOverlay.OnOverlayDismissedListener onOverlayDismissedListener2 = overlay2.dismissedListener;
                    if (onOverlayDismissedListener2 != null) {
                        onOverlayDismissedListener2.onOverlayDismissed();
                    }
                    overlay2.release();
                    return;
                }
                return;
        }
    }
}
