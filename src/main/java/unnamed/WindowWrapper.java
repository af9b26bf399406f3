/*
 * Concrete WindowCallbackBase that only passes the window and callback to its parent constructor
 * and adds no behaviour.
 */
package unnamed;

import android.view.Window;

public final class WindowWrapper extends WindowCallbackBase {
    public WindowWrapper(Window window, WindowCallback windowCallback) {
        super(window, windowCallback);
    }
}
