/*
 * Captures the arguments for one of two profile-aware composables and replays them when invoked
 * with a Composer and an Integer. Kind 0 renders the release calendar through app navigation, and
 * kind 1 renders the mobile account sheet. The content, scope, state and callback fields are
 * shared slots whose types depend on the kind, so invoke casts them back separately in each
 * branch.
 */
package unnamed;

import androidx.compose.material3.SheetState;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.components.MobileAccountMenuKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ProfileNavigationLambda implements Function2 {
    /**
     * Set to 0 or 1 by the two constructors. invoke treats any value other than 0 as the account
     * sheet.
     */
    public final byte kind;
    public final Profile profile;
    public final Object content;
    public final Object scope;
    public final Object state;
    public final ContentSlot primaryAction;
    public final ContentSlot secondaryAction;
    /**
     * Holds a Function1 for kind 0 and a ContentSlot for kind 1, and invoke casts it to match.
     */
    public final AnyFunction callback;

    /**
     * Kind 0 puts the view model in content, the navigation state in scope and the handler in
     * state. Because parameter order differs from field order, these assignments must stay in line
     * with case 0's casts.
     */
    public ProfileNavigationLambda(ReleaseCalendarViewModel releaseCalendarViewModel, NavigationState navigationState, Profile profile, NavigationHandler navigationHandler, ContentSlot contentSlot, Function1 function1, ContentSlot contentSlot2) {
        this.kind = (byte) 0;
        this.content = releaseCalendarViewModel;
        this.scope = navigationState;
        this.profile = profile;
        this.state = navigationHandler;
        this.primaryAction = contentSlot;
        this.callback = function1;
        this.secondaryAction = contentSlot2;
    }

    /**
     * Kind 1 stores the profile list in content, the coroutine scope in scope and the sheet state
     * in state, and keeps its third slot in callback.
     */
    public ProfileNavigationLambda(Profile profile, List list, CoroutineScope coroutineScope, SheetState sheetState, ContentSlot contentSlot, ContentSlot contentSlot2, ContentSlot contentSlot3) {
        this.kind = (byte) 1;
        this.profile = profile;
        this.content = list;
        this.scope = coroutineScope;
        this.state = sheetState;
        this.primaryAction = contentSlot;
        this.secondaryAction = contentSlot2;
        this.callback = contentSlot3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null second argument throws here on unboxing, before either branch runs.
        int intValue = ((Integer) obj2).intValue();
        byte b = this.kind;
        Object obj3 = this.callback;
        Object obj4 = this.state;
        Object obj5 = this.scope;
        Object obj6 = this.content;
        switch (b) {
            case 0:
                return AppNavigationKt.releaseCalendarContent((ReleaseCalendarViewModel) obj6, (NavigationState) obj5, this.profile, (NavigationHandler) obj4, this.primaryAction, (Function1) obj3, this.secondaryAction, (Composer) obj, intValue);
            default:
                return MobileAccountMenuKt.mobileAccountSheetContent(this.profile, (List) obj6, (CoroutineScope) obj5, (SheetState) obj4, this.primaryAction, this.secondaryAction, (ContentSlot) obj3, (Composer) obj, intValue);
        }
    }
}
