/*
 * One Function2 class stands for four lambdas. Each constructor stores its captured values in the
 * generic first to fourth slots plus a flag, and sets kind. invoke switches on kind, casts the
 * slots back, and calls the matching composable or pointer handler with the two call arguments.
 * What a slot holds depends on which constructor ran, so the casts in invoke must follow that
 * constructor's assignments.
 */
package unnamed;

import androidx.compose.foundation.text.Handle;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.ui.screens.collections.CollectionFolderRowsMobileKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideStyleKt;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeActionLambda implements Function2 {
    /**
     * The first three constructors set 0, 1 and 2. The PointerRef constructor sets 3, which invoke
     * handles in its default branch.
     */
    public final byte kind;
    public final boolean flag;
    public final Object fourth;
    public final Object first;
    public final Object second;
    public final Object third;

    public ComposeActionLambda(CatalogConfig catalogConfig, MediaItem mediaItem, boolean z, ZeroArgFunction zeroArgFunction, State state) {
        this.kind = (byte) 0;
        this.first = catalogConfig;
        this.second = mediaItem;
        this.flag = z;
        this.third = zeroArgFunction;
        this.fourth = state;
    }

    /**
     * Stores the list in first and the two strings in second and third, not in parameter order.
     * The kind 2 branch reads them back in that slot order.
     */
    public ComposeActionLambda(String str, String str2, List list, Function1 function1, boolean z) {
        this.kind = (byte) 2;
        this.first = list;
        this.flag = z;
        this.second = str;
        this.third = str2;
        this.fourth = function1;
    }

    public ComposeActionLambda(boolean z, FocusRequester focusRequester, MutableState mutableState, ZeroArgFunction zeroArgFunction, Function1 function1) {
        this.kind = (byte) 1;
        this.flag = z;
        this.first = focusRequester;
        this.second = mutableState;
        this.third = zeroArgFunction;
        this.fourth = function1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return CollectionFolderRowsMobileKt.spotlightContent((CatalogConfig) this.first, (MediaItem) this.second, this.flag, (ZeroArgFunction) this.third, (State) this.fourth, (Composer) obj, (Integer) obj2);
            case 1:
                return SettingsScreenKt.focusedSettingsRow(this.flag, (FocusRequester) this.first, (MutableState) this.second, (ZeroArgFunction) this.third, (Function1) this.fourth, (Composer) obj, (Integer) obj2);
            case 2:
                return SportsGuideStyleKt.sportsPickerDialog((List) this.first, this.flag, (String) this.second, (String) this.third, (Function1) this.fourth, (Composer) obj, (Integer) obj2);
            default:
                return TextFieldSelectionState.g((PointerRef) this.first, (TextFieldSelectionState) this.second, (Handle) this.third, (PointerRef) this.fourth, this.flag, (PointerInputChange) obj, (Offset) obj2);
        }
    }

    /**
     * The second PointerRef goes to fourth and the selection state to second.
     * TextFieldSelectionState.g therefore receives the first ref, the state, the handle, the
     * second ref and the flag.
     */
    public ComposeActionLambda(PointerRef firstRef, PointerRef secondRef, Handle handle, TextFieldSelectionState textFieldSelectionState, boolean z) {
        this.kind = (byte) 3;
        this.first = firstRef;
        this.second = textFieldSelectionState;
        this.third = handle;
        this.fourth = secondRef;
        this.flag = z;
    }
}
