/*
 * Adapts one stored target to Android's OnBackInvokedCallback: when back is invoked, the kind byte
 * chosen at construction decides whether the target is called as a BackPressHandler, a BackAction
 * or a plain Runnable.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final byte kind;
    public final Object target;

    public BackInvokeCallback(byte n, Object obj) {
        this.kind = n;
        this.target = obj;
    }

    public final void onBackInvoked() {
        byte n = this.kind;
        Object object = this.target;
        switch (n) {
            case 0:
                ((BackPressHandler)object).handleBack();
                return;
            case 1:
                ((BackAction)object).invoke();
                return;
            // Every kind other than 0 or 1 lands here, so a target that is not a Runnable fails
            // with ClassCastException.
            default:
                ((Runnable)object).run();
        }
    }
}
