/*
 * Static wrappers that each make one platform call, on a DisplayCutout, a notification action
 * builder or a notification builder.
 */
package unnamed;

import android.app.Notification;
import android.graphics.Path;
import android.view.DisplayCutout;

public abstract class ApiCompatHelper {
    public static Path getCutoutPath(DisplayCutout displayCutout) {
        return displayCutout.getCutoutPath();
    }

    public static void disableAuthenticationRequired(Notification.Action.Builder builder) {
        // Passing false lets the action run without the device being unlocked first.
        builder.setAuthenticationRequired(false);
    }

    public static void setForegroundServiceBehavior(Notification.Builder builder, int i) {
        builder.setForegroundServiceBehavior(i);
    }
}
