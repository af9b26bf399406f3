/*
 * A static helper that returns the configuration's layout direction value unchanged.
 */
package unnamed;

import android.content.res.Configuration;

public abstract class LayoutDirectionUtil {
    public static int getLayoutDirection(Configuration configuration) {
        return configuration.getLayoutDirection();
    }
}
