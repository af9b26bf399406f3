/*
 * Holds a profile, a navigation handler and three callbacks, and when invoked with a Composer and
 * an Integer passes them all to one of two AppNavigationKt functions. The kind tag picks the
 * function, and only the chosen constructor sets it. Both constructors take the same values in a
 * different order. Whichever function runs, the callbacks reach it in the same positions.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.navigation.AppNavigationKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AppNavigationContent implements Function2 {
    /**
     * Set only by the constructors: 0 selects appNavigationContentPrimary and 1 selects
     * appNavigationContent, which the switch reaches as its default branch.
     */
    public final byte kind;
    public final Profile profile;
    public final NavigationHandler navigationHandler;
    public final ZeroArgFunction onSelect;
    public final Function1 onAction;
    public final ZeroArgFunction onDismiss;

    /**
     * Takes the callbacks before the handler and sets kind to 1.
     */
    public AppNavigationContent(Profile profile, ZeroArgFunction zeroArgFunction, Function1 function1, ZeroArgFunction zeroArgFunction2, NavigationHandler navigationHandler) {
        this.kind = (byte) 1;
        this.profile = profile;
        this.onSelect = zeroArgFunction;
        this.onAction = function1;
        this.onDismiss = zeroArgFunction2;
        this.navigationHandler = navigationHandler;
    }

    /**
     * Takes the handler second and sets kind to 0.
     */
    public AppNavigationContent(Profile profile, NavigationHandler navigationHandler, ZeroArgFunction zeroArgFunction, Function1 function1, ZeroArgFunction zeroArgFunction2) {
        this.kind = (byte) 0;
        this.profile = profile;
        this.navigationHandler = navigationHandler;
        this.onSelect = zeroArgFunction;
        this.onAction = function1;
        this.onDismiss = zeroArgFunction2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        NavigationHandler navigationHandler = this.navigationHandler;
        ZeroArgFunction onDismiss = this.onDismiss;
        Function1 onAction = this.onAction;
        ZeroArgFunction onSelect = this.onSelect;
        Profile profile = this.profile;
        switch (b) {
            case 0:
                Composer composer = (Composer) obj;
                // The Integer is unboxed here, so a null second argument throws
                // NullPointerException and a non-Integer one throws ClassCastException.
                int intValue = (Integer) obj2;
                return AppNavigationKt.appNavigationContentPrimary(profile, onSelect, onAction, onDismiss, navigationHandler, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                return AppNavigationKt.appNavigationContent(profile, onSelect, onAction, onDismiss, navigationHandler, composer2, intValue2);
        }
    }
}
