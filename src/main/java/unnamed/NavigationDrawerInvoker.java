/*
 * Holds every argument of a navigation drawer call and replays them from a Function2 taking a
 * Composer and an int. The id picks one of three NavigationDrawerKt functions. Each receives the
 * same stored values followed by the Composer and the int.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class NavigationDrawerInvoker implements Function2 {

    public final byte $id;

    @Override
    public final Object invoke(final Object composer, final Object o) {
        // Id 0 calls t, id 1 calls l, and any other id calls k. The first argument must be a
        // Composer and the second an Integer, or a ClassCastException follows.
        switch ($id) {
            case 0: {
                final Composer composer2 = (Composer) composer;
                final int intValue = (Integer) o;
                return NavigationDrawerKt.t(modifier, shape, containerColor, scrimColor, tonalElevation, windowInsets, drawerContent, changedFlags, changedFlags2, composer2, intValue);
            }
            case 1: {
                final Composer composer2 = (Composer) composer;
                final int intValue = (Integer) o;
                return NavigationDrawerKt.l(modifier, shape, containerColor, scrimColor, tonalElevation, windowInsets, drawerContent, changedFlags, changedFlags2, composer2, intValue);
            }
            default: {
                final Composer composer2 = (Composer) composer;
                final int intValue = (Integer) o;
                return NavigationDrawerKt.k(modifier, shape, containerColor, scrimColor, tonalElevation, windowInsets, drawerContent, changedFlags, changedFlags2, composer2, intValue);
            }
        }
    }

    /**
     * Every field is set once in the constructor and passed unchanged to each call, so one
     * instance replays identical arguments every time.
     */
    public final Modifier modifier;
    public final Shape shape;
    public final long containerColor;
    public final long scrimColor;
    public final float tonalElevation;
    public final WindowInsets windowInsets;
    /**
     * changedFlags and changedFlags2 come from the constructor's n and n2 and are passed just
     * before the Composer.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final Function3 drawerContent;

    public NavigationDrawerInvoker(final Modifier modifier, final Shape shape, final long containerColor, final long scrimColor, final float tonalElevation, final WindowInsets windowInsets, final Function3 drawerContent, final int n, final int n2, final byte $id) {
        this.$id = $id;
        this.modifier = modifier;
        this.shape = shape;
        this.containerColor = containerColor;
        this.scrimColor = scrimColor;
        this.tonalElevation = tonalElevation;
        this.windowInsets = windowInsets;
        this.drawerContent = drawerContent;
        this.changedFlags = n;
        this.changedFlags2 = n2;
    }
}
