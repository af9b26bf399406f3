/*
 * Resolves view lookups through a fallback ViewFinder first, and only when it reports no view asks
 * the stored fragment object; findView and hasView consult the two in that order.
 */
package unnamed;

import android.view.View;

public final class FragmentViewFinder extends ViewFinder {
    public final androidx.fragment.app.g fragment;
    public final ViewFinder fallback;

    public FragmentViewFinder(androidx.fragment.app.g fragment, ViewFinder fallback) {
        this.fragment = fragment;
        this.fallback = fallback;
    }

    @Override
    public final View findView(int viewId) {
        ViewFinder fallbackFinder = this.fallback;
        if (fallbackFinder.hasView()) {
            return fallbackFinder.findView(viewId);
        }
        return fragment.onFindViewById(viewId);
    }

    @Override
    public final boolean hasView() {
        return fallback.hasView() || fragment.onHasView();
    }
}
