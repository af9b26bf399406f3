/*
 * Packs the arguments of one of several composable calls into a single Function2, so the Compose
 * runtime can call it again to recompose that call. A byte kind picks the target, and six Object
 * slots plus the changed int hold the captured arguments. Each constructor places its arguments in
 * the slots that the matching invoke case later casts back, so a constructor's slot order and its
 * case in invoke must change together. At call time the runtime supplies the Composer and an
 * Integer as the last two arguments.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;
import androidx.compose.material3.BottomSheetScaffoldKt;
import androidx.compose.material3.ModalWideNavigationRailProperties;
import androidx.compose.material3.RailPredictiveBackState;
import androidx.compose.material3.SheetState;
import androidx.compose.material3.TimePickerColors;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.material3.TimePickerState;
import androidx.compose.material3.WideNavigationRail_androidKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.StreamSearchMode;
import com.zenvaria.tv.ui.components.AppUpdateModalKt;
import com.zenvaria.tv.ui.screens.plugin.PluginScreenKt;
import com.zenvaria.tv.ui.screens.settings.MobileConnectionFormKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.StreamIntegrationsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.PlaylistDropdownKt;
import com.zenvaria.tv.updater.UpdateStatus;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda4 implements Function2 {
    /**
     * Chooses the branch in invoke: 0 to 9 name a case, and any other value, such as the 10 set by
     * the rail constructor, falls to the default branch.
     */
    public final byte kind;
    /**
     * The slots have no fixed type. Each invoke case casts them to what its target expects, so a
     * slot holding the wrong type only fails, with ClassCastException, when invoke runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    /**
     * Passed unchanged as the int argument just before the Composer in every branch.
     */
    public final int changed;

    /**
     * Sets kind 1 and stores the four Function2 values in first, third, sixth and fourth, the
     * order in which case 1 reads them back.
     */
    public ComposeLambda4(Function2 function2, Function2 function22, Function2 function23, Function2 function24, NoArgFunction action, SheetState sheetState, int i) {
        this.kind = 1;
        this.first = function2;
        this.third = function22;
        this.sixth = function23;
        this.fourth = function24;
        this.second = action;
        this.fifth = sheetState;
        this.changed = i;
    }

    /**
     * Takes the kind from its last argument and puts the String in sixth. Cases 3, 4 and 5 read
     * sixth as a String and take their two actions from second and third.
     */
    public ComposeLambda4(Object obj, String str, Object obj2, Object obj3, NoArgFunction action, NoArgFunction action2, int i, byte b) {
        this.kind = b;
        this.first = obj;
        this.sixth = str;
        this.fourth = obj2;
        this.fifth = obj3;
        this.second = action;
        this.third = action2;
        this.changed = i;
    }

    /**
     * Sets kind 10, which invoke handles in its default branch; the properties go in first and the
     * first action in second, matching the argument order used there.
     */
    public ComposeLambda4(NoArgFunction action, ModalWideNavigationRailProperties modalWideNavigationRailProperties, Function1 function1, NoArgFunction action2, RailPredictiveBackState railPredictiveBackState, Function2 function2, int i) {
        this.kind = (byte) 10;
        this.second = action;
        this.first = modalWideNavigationRailProperties;
        this.sixth = function1;
        this.third = action2;
        this.fourth = railPredictiveBackState;
        this.fifth = function2;
        this.changed = i;
    }

    /**
     * The first argument is cast to Composer and the second is unboxed from Integer. A null second
     * argument therefore raises NullPointerException, and a wrong type raises ClassCastException,
     * before the target is called. The target's result is returned as is.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return AppUpdateModalKt.recomposeAppUpdateModal((UpdateStatus) this.first, (NoArgFunction) this.second, (NoArgFunction) this.third, (NoArgFunction) this.sixth, (NoArgFunction) this.fourth, (NoArgFunction) this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return BottomSheetScaffoldKt.f((Function2) this.first, (Function2) this.third, (Function2) this.sixth, (Function2) this.fourth, (NoArgFunction) this.second, (SheetState) this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                // Hands all six slots on without casts, in the order first, second, third, sixth,
                // fourth, fifth.
                return ComposableLambdaImpl.g((ComposableLambdaImpl) this.first, this.second, this.third, this.sixth, this.fourth, this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return MobileConnectionFormKt.recomposeMobileConnectionForm((String) this.first, (String) this.sixth, (List) this.fourth, (List) this.fifth, (NoArgFunction) this.second, (NoArgFunction) this.third, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 4:
                return PlaylistDropdownKt.recomposePlaylistDropdown((List) this.first, (String) this.sixth, (Function1) this.fourth, (FocusRequester) this.fifth, (NoArgFunction) this.second, (NoArgFunction) this.third, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 5:
                return PluginScreenKt.recomposePluginForm((String) this.first, (String) this.sixth, (String) this.fourth, (String) this.fifth, (NoArgFunction) this.second, (NoArgFunction) this.third, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 6:
                return SettingsScreenKt.recomposeCatalogConfigItem((CatalogConfig) this.first, (NoArgFunction) this.second, (NoArgFunction) this.third, (Function2) this.fourth, (Function1) this.fifth, (NoArgFunction) this.sixth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 7:
                return SettingsScreenKt.recomposeSettingsTextRow((String) this.first, (String) this.third, (String) this.sixth, (String) this.fourth, (Function1) this.fifth, (NoArgFunction) this.second, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 8:
                return StreamIntegrationsScreenKt.recomposeStreamIntegrations((List) this.first, (StreamSearchMode) this.second, (Function1) this.third, (Function1) this.sixth, (Function2) this.fourth, (ScrollState) this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            case 9:
                return TimePickerKt.h((Modifier) this.first, (TimePickerState) this.second, (TimePickerColors) this.third, (MeasurePolicy) this.sixth, (Shape) this.fourth, (Shape) this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            // Reached for kind 10 and for any other value outside 0 to 9.
            default:
                return WideNavigationRail_androidKt.a((NoArgFunction) this.second, (ModalWideNavigationRailProperties) this.first, (Function1) this.sixth, (NoArgFunction) this.third, (RailPredictiveBackState) this.fourth, (Function2) this.fifth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Sets kind 6 and fills first through sixth in parameter order, which is the order case 6
     * reads.
     */
    public ComposeLambda4(CatalogConfig catalogConfig, NoArgFunction action, NoArgFunction action2, Function2 function2, Function1 function1, NoArgFunction action3, int i) {
        this.kind = (byte) 6;
        this.first = catalogConfig;
        this.second = action;
        this.third = action2;
        this.fourth = function2;
        this.fifth = function1;
        this.sixth = action3;
        this.changed = i;
    }

    /**
     * Sets kind 7. The second String goes to third and the action to second, so case 7 reads
     * first, third, sixth and fourth as its four Strings.
     */
    public ComposeLambda4(String str, String str2, String str3, String str4, Function1 function1, NoArgFunction action, int i) {
        this.kind = (byte) 7;
        this.first = str;
        this.third = str2;
        this.sixth = str3;
        this.fourth = str4;
        this.fifth = function1;
        this.second = action;
        this.changed = i;
    }

    /**
     * Takes the kind from its last argument and fills first, second, third, sixth, fourth and
     * fifth in turn, the read order used by cases 0, 2, 8 and 9.
     */
    public ComposeLambda4(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, int i, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.sixth = obj4;
        this.fourth = obj5;
        this.fifth = obj6;
        this.changed = i;
    }
}
