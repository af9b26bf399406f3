/*
 * Composable content for the settings screen that passes the UI state and five actions, always in
 * the same order, to one of two screen helpers. kind 0 treats the receiver as a LazyItemScope and
 * renders list item content. Any other value treats it as a ColumnScope and renders the layout
 * content. In both cases the Composer is passed on and the boxed int is unboxed first.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;

import kotlin.jvm.functions.Function3;

public final class SettingsScreenContent implements Function3 {
    public final SettingsUiState uiState;
    public final ZeroArgFunction firstAction;
    public final ZeroArgFunction secondAction;
    public final ZeroArgFunction thirdAction;
    public final ZeroArgFunction fourthAction;
    public final ZeroArgFunction fifthAction;
    public final byte kind;

    public SettingsScreenContent(SettingsUiState uiState, ZeroArgFunction firstAction, ZeroArgFunction secondAction, ZeroArgFunction thirdAction, ZeroArgFunction fourthAction, ZeroArgFunction fifthAction, byte kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0: {
                // The first argument's expected type depends on kind, so a kind 0 instance must be
                // called with a lazy item scope and any other kind with a column scope, or the
                // cast throws ClassCastException.
                LazyItemScope lazyItemScope = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                return SettingsScreenKt.settingsListItemContent(uiState, firstAction, secondAction, thirdAction, fourthAction, fifthAction, lazyItemScope, composer, intValue);
            }
            default: {
                ColumnScope columnScope = (ColumnScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                return SettingsScreenKt.settingsLayoutContent(uiState, firstAction, secondAction, thirdAction, fourthAction, fifthAction, columnScope, composer, intValue);
            }
        }
    }
}
