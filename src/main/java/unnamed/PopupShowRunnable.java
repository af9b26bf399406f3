/*
 * Holds no state but its kind and the WindowDelegate, and writes that delegate's fields directly:
 * the pending bitmask and posted flag for kind 0, or the fade animation and the content's alpha
 * and visibility otherwise.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

// kind 0 runs the pending feature invalidations; any other kind shows the popup window and fades its content in.
public final class PopupShowRunnable implements Runnable {
    public final byte kind;
    public final WindowDelegate host;

    public PopupShowRunnable(WindowDelegate popup, byte type) {
        this.kind = type;
        this.host = popup;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        WindowDelegate chip = this.host;

        if (kind == 0) {
            // Only bits 1 and 4096 trigger work, mapping to features 0 and 108; any other set bits
            // are dropped by the reset below.
            if ((chip.pendingInvalidations & 1) != 0) chip.invalidateFeature(0);
            if ((chip.pendingInvalidations & 4096) != 0) chip.invalidateFeature(108);
            chip.invalidationPosted = false;
            chip.pendingInvalidations = 0;
        } else {
            chip.popupWindow.showAtLocation(chip.popupContent, 55, 0, 0);
            ViewAnimation oldTransition = chip.fadeAnimation;
            // Any previous fade is cancelled first, so two animations never drive the same alpha.
            if (oldTransition != null) {
                oldTransition.cancel();
            }
            if (chip.fadeInEnabled) {
                View contentView = chip.parentView;
                if (contentView != null) {
                    WeakHashMap tags = ViewCompatHelper.viewCache;
                    // The fade runs only when fading is enabled and the parent view exists and is
                    // laid out; otherwise control falls through to the instant reveal below.
                    if (contentView.isLaidOut()) {
                        chip.popupContent.setAlpha(0.0F);
                        ViewAnimation newTransition = ViewCompatHelper.animate(chip.popupContent);
                        newTransition.alpha(1.0F);
                        chip.fadeAnimation = newTransition;
                        newTransition.setListener(new FadeListener((byte) 0, this));
                        return;
                    }
                }
            }
            chip.popupContent.setAlpha(1.0F);
            chip.popupContent.setVisibility(0);
        }
    }
}
