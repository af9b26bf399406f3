/*
 * Callback that gets a KeyEvent through the superclass dispatch path and reports whether it was
 * handled.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventSuperDispatcher {

    boolean superDispatchKeyEvent(KeyEvent event);
}
