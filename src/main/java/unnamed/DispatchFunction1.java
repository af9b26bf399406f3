/*
 * A single Function1 class that stands in for four one-argument lambdas. A byte id selects which
 * call to make. Four captured objects are passed together with the invocation argument, which is
 * cast to the receiver scope of that call: a context-menu scope, a menu session, a lazy list scope
 * or a lazy grid scope. Ids 0 and 1 build text-field selection menus, and ids 2 and 3 fill music
 * search lists and grids.
 */
package unnamed;

import androidx.compose.foundation.contextmenu.ContextMenuScope;
import androidx.compose.foundation.contextmenu.ContextMenuState;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt;
import androidx.compose.foundation.text.input.internal.selection.TextToolbarState;
import androidx.compose.runtime.State;

import com.zenvaria.tv.music.MusicSearchResult;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchFunction1 implements Function1 {
    public final byte classId;
    public final Object state;
    public final Object other;
    public final Object callback;
    /**
     * The field names do not fix what each field holds. For id 1, callback holds a
     * TextToolbarState and selection holds a TextFieldSelectionState.
     */
    public final Object selection;

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the fields to its own types, so the id and the captured objects must
        // have been paired by the constructor that was used.
        switch (this.classId) {
            case 0:
                return TextFieldSelectionStateKt.b((State) this.state, (ContextMenuState) this.other, (Function2) this.callback, (TextFieldSelectionState) this.selection, (ContextMenuScope) obj);
            case 1:
                return TextFieldSelectionState_androidKt.g((ZeroArgFunction) this.state, (ZeroArgFunction) this.other, (TextFieldSelectionState) this.selection, (TextToolbarState) this.callback, (TextContextMenuSession) obj);
            case 2:
                return TvMusicScreenKt.searchResultsList((MusicSearchResult) this.state, (Map) this.other, (Function2) this.callback, (MusicActions) this.selection, (LazyListScope) obj);
            // Every id other than 0, 1 or 2 lands here, including negative bytes.
            default:
                return TvMusicScreenKt.musicGridItems((List) this.state, (Map) this.other, (Function2) this.callback, (MusicActions) this.selection, (LazyGridScope) obj);
        }
    }

    /**
     * This constructor is only for id 1. The toolbar state goes into callback and the selection
     * state into selection, which matches the casts in the case 1 branch.
     */
    public DispatchFunction1(ZeroArgFunction zeroArgFunction, ZeroArgFunction zeroArgFunction2, TextFieldSelectionState textFieldSelectionState, TextToolbarState textToolbarState) {
        this.classId = 1;
        this.state = zeroArgFunction;
        this.other = zeroArgFunction2;
        this.selection = textFieldSelectionState;
        this.callback = textToolbarState;
    }

    /**
     * General constructor, used for ids 0, 2 and 3. The third argument must be a Function2,
     * because every branch except case 1 casts callback to Function2.
     */
    public DispatchFunction1(Object obj, Object obj2, Function2 function2, Object obj3, byte b) {
        this.classId = b;
        this.state = obj;
        this.other = obj2;
        this.callback = function2;
        this.selection = obj3;
    }
}
