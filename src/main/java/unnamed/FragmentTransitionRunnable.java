/*
 * Runnable that acts on a stored Fragment: kind 0 calls startPostponedEnterTransition, and any
 * other kind calls callStartTransitionListener(false).
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentTransitionRunnable implements Runnable {
    public final byte kind;
    public final Fragment fragment;

    public FragmentTransitionRunnable(Fragment fragment, byte kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.fragment.startPostponedEnterTransition();
                return;
            // Any kind other than 0 lands here.
            default:
                this.fragment.callStartTransitionListener(false);
                return;
        }
    }
}
