/*
 * Computes window bounds and density through the platform WindowManager. The current-metrics path
 * reads both from a WindowManager chosen by context type, while the activity path takes bounds
 * from WindowBoundsHelper and density from the supplied provider.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

public final class WindowMetricsHelper implements WindowMetricsProvider, WindowMetricsMarker {
    /**
     * Two separate instances; since the class has no instance fields, they behave identically.
     */
    public static final WindowMetricsHelper INSTANCE = new WindowMetricsHelper();
    public static final WindowMetricsHelper ALTERNATE_INSTANCE = new WindowMetricsHelper();

    @Override
    public final WindowMetricsValue computeCurrentMetrics(Context context, WindowMetricsProvider densityProvider) {
        WindowManager windowManager;

        // UI contexts use their own WindowManager, while any other context reads the one from its
        // application context.
        if (context.isUiContext()) {
            windowManager = context.getSystemService(WindowManager.class);
        } else {
            windowManager = context.getApplicationContext().getSystemService(WindowManager.class);
        }

        return new WindowMetricsValue(
            windowManager.getCurrentWindowMetrics().getBounds(),
            windowManager.getCurrentWindowMetrics().getDensity()
        );
    }

    @Override
    public final WindowMetricsValue computeActivityMetrics(Activity activity, WindowMetricsProvider densityProvider) {
        Rect rect = WindowBoundsHelper.getInstance().windowBounds(activity);
        WindowRect windowRect = new WindowRect(rect);
        float density = densityProvider.getDensity(activity);
        return new WindowMetricsValue(windowRect, density);
    }

    @Override
    public final float getDensity(Context context) {
        // Takes density from the current window metrics of the context's own WindowManager,
        // without the UI-context check.
        return context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getDensity();
    }
}
