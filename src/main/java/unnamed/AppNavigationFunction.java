/*
 * Turns one navigation callback into a Function1 that calls an AppNavigationKt function chosen by
 * the kind byte, which is fixed when the object is built. invoke casts its single argument to the
 * type that function takes and returns the function's result. Kinds 0 to 14 and 17 to 19 configure
 * a route from a RouteScope. Kinds 15 and 16 build the enter and exit transitions from an
 * AnimatedContentTransitionScope. Kind 20 takes a route string, 21 to 24 take a Boolean visibility
 * flag, 26 takes a NavigationResult, and the remaining kinds take a NavigationRequest. An argument
 * of the wrong type fails with ClassCastException.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentTransitionScope;

import com.zenvaria.tv.navigation.AppNavigationKt;

import kotlin.jvm.functions.Function1;

public final class AppNavigationFunction implements Function1 {
    /**
     * Values 0 to 28 each have their own branch; any other value, including a negative byte, goes
     * to the default branch.
     */
    public final byte kind;

    public AppNavigationFunction(final byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object o) {
        // Example: new AppNavigationFunction((byte) 2).invoke(scope) casts scope to RouteScope,
        // runs configureDetailsRoute on it and returns the result as an Object.
        switch (this.kind) {
            case 0: {
                return AppNavigationKt.configureHomeRoute((RouteScope)o);
            }
            case 1: {
                return AppNavigationKt.configureSearchRoute((RouteScope)o);
            }
            case 2: {
                return AppNavigationKt.configureDetailsRoute((RouteScope)o);
            }
            case 3: {
                return AppNavigationKt.configurePlayerRoute((RouteScope)o);
            }
            case 4: {
                return AppNavigationKt.configureSettingsRoute((RouteScope)o);
            }
            case 5: {
                return AppNavigationKt.configureProfilesRoute((RouteScope)o);
            }
            case 6: {
                return AppNavigationKt.configureWatchlistRoute((RouteScope)o);
            }
            case 7: {
                return AppNavigationKt.configureLoginRoute((RouteScope)o);
            }
            case 8: {
                return AppNavigationKt.configureLiveRoute((RouteScope)o);
            }
            case 9: {
                return AppNavigationKt.configureGuideRoute((RouteScope)o);
            }
            case 10: {
                return AppNavigationKt.configureMultiviewRoute((RouteScope)o);
            }
            case 11: {
                return AppNavigationKt.configureRecordingsRoute((RouteScope)o);
            }
            case 12: {
                return AppNavigationKt.configureCollectionRoute((RouteScope)o);
            }
            case 13: {
                return AppNavigationKt.configurePersonRoute((RouteScope)o);
            }
            case 14: {
                return AppNavigationKt.configureSeasonRoute((RouteScope)o);
            }
            case 15: {
                return AppNavigationKt.enterTransition((AnimatedContentTransitionScope)o);
            }
            case 16: {
                return AppNavigationKt.exitTransition((AnimatedContentTransitionScope)o);
            }
            case 17: {
                return AppNavigationKt.configureCategoryRoute((RouteScope)o);
            }
            case 18: {
                return AppNavigationKt.configureAddonsRoute((RouteScope)o);
            }
            case 19: {
                return AppNavigationKt.configureAccountRoute((RouteScope)o);
            }
            case 20: {
                // Kind 20 is the only branch that takes a String argument.
                return AppNavigationKt.onNavigate((String)o);
            }
            case 21: {
                return AppNavigationKt.onMenuVisibilityChanged((Boolean)o);
            }
            case 22: {
                return AppNavigationKt.onSearchVisibilityChanged((Boolean)o);
            }
            case 23: {
                return AppNavigationKt.onSettingsVisibilityChanged((Boolean)o);
            }
            case 24: {
                return AppNavigationKt.onPlayerVisibilityChanged((Boolean)o);
            }
            case 25: {
                return AppNavigationKt.openDetails((NavigationRequest)o);
            }
            case 26: {
                return AppNavigationKt.onResult((NavigationResult)o);
            }
            case 27: {
                return AppNavigationKt.openPlayer((NavigationRequest)o);
            }
            case 28: {
                return AppNavigationKt.openSearch((NavigationRequest)o);
            }
            // Covers kind 29 and every unlisted value, so each kind ends in a call and invoke
            // never falls through.
            default: {
                return AppNavigationKt.openSettings((NavigationRequest)o);
            }
        }
    }
}
