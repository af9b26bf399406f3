/*
 * Shares one two-argument class among six dialog button builders: each instance captures a content
 * callback and a kind byte, and invoke passes that callback with the incoming Composer and int to
 * the builder that kind selects, returning its result.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.music.MusicExtrasKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalDialogKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ProgrammeInfoKt;

import kotlin.jvm.functions.Function2;

public final class ComposeDispatch2 implements Function2 {
    public final byte kind;
    public final ZeroArgFunction content;

    public ComposeDispatch2(ZeroArgFunction content, byte kind) {
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        byte kind = this.kind;
        ZeroArgFunction content = this.content;
        Composer composer = (Composer) arg1;
        // Unboxing the second argument means a null here throws NullPointerException before any
        // builder runs.
        int intValue = (Integer) arg2;
        switch (kind) {
            case 0:
                return KidsListApprovalDialogKt.optionsDialogButton(content, composer, intValue);
            case 1:
                return MusicExtrasKt.sleepTimerConfirmButton(content, composer, intValue);
            case 2:
                return MusicScreenKt.NameDialog2(content, composer, intValue);
            case 3:
                return ProgrammeInfoKt.dialogConfirmButton(content, composer, intValue);
            case 4:
                return SearchScreenKt.searchDialogButton(content, composer, intValue);
            // Kind 5 and every other byte value land on the settings builder.
            default:
                return SettingsScreenKt.settingsDialogButton(content, composer, intValue);
        }
    }
}
