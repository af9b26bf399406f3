/*
 * Static view helpers: an API level 27 check, a right-to-left layout test, and a reflective handle
 * to View.computeFitSystemWindows that is looked up once when the class loads.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public abstract class WindowInsetsHelper {
    public static final boolean isApi27OrLater = Build.VERSION.SDK_INT >= 27;
    public static final Method computeFitSystemWindowsMethod;

    public static boolean isLayoutRtl(View view) {
        // Reading the field makes sure ViewCompatHelper is initialized.
        WeakHashMap weakHashMap = ViewCompatHelper.viewMap;
        // 1 is View.LAYOUT_DIRECTION_RTL, so any other direction counts as left to right.
        return view.getLayoutDirection() == 1;
    }

    static {
        Method method;
        try {
            Method declaredMethod = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
            method = declaredMethod;
            // Made accessible once here, so later reflective calls don't have to do it.
            if (!declaredMethod.isAccessible()) {
                declaredMethod.setAccessible(true);
                method = declaredMethod;
            }
        } catch (NoSuchMethodException unused) {
            // A missing method leaves the handle null, so callers have to check it before invoking
            // it.
            method = null;
        }
        computeFitSystemWindowsMethod = method;
    }
}
