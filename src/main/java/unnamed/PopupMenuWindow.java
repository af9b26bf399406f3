/*
 * Popup window variant that routes menu open and close events from its list view to an optional
 * listener. createListView builds a PopupListView and registers this window as its hover listener.
 * onMenuOpened and onMenuClosed forward to hoverListener when one is set. A static initializer
 * looks up PopupWindow's setTouchModal method by reflection, once for all instances.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public final class PopupMenuWindow extends SpinnerHolder implements HoverListenerHost {
    /**
     * Null on SDK levels above 28 or when the lookup fails, so it must be checked before use.
     */
    public static final Method setTouchModalMethod;
    public DestructuredValues hoverListener;

    static {
        Method method = null;
        // The lookup is attempted only on SDK 28 and below; a missing method leaves the value null
        // instead of failing class loading.
        if (Build.VERSION.SDK_INT <= 28) {
            try {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            } catch (NoSuchMethodException unused) {
            }
        }
        setTouchModalMethod = method;
    }

    @Override // unnamed.HoverListenerHost
    public final void onMenuClosed(MenuModel menu, androidx.appcompat.view.menu.h item) {
        // Events are dropped silently while no listener is set.
        DestructuredValues hoverListener = this.hoverListener;
        if (hoverListener != null) {
            hoverListener.onMenuClosed(menu, item);
        }
    }

    @Override // unnamed.HoverListenerHost
    public final void onMenuOpened(MenuModel menu, androidx.appcompat.view.menu.h item) {
        DestructuredValues hoverListener = this.hoverListener;
        if (hoverListener != null) {
            hoverListener.onMenuOpened(menu, item);
        }
    }

    @Override // unnamed.SpinnerHolder
    public final ListSelectionHost createListView(Context context, boolean hijackFocus) {
        PopupListView popupListView = new PopupListView(context, hijackFocus);
        // Each new list view gets this window as its hover listener.
        popupListView.setHoverListener(this);
        return popupListView;
    }

    public PopupMenuWindow(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
