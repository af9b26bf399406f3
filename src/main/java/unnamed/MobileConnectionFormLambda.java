/*
 * Captures every input of the mobile connection form and replays one of two composables when the
 * compose runtime invokes it with a Composer and a change mask. The two constructors store the
 * same kinds of values and differ only in parameter order and in the mode they set. invoke unboxes
 * the mask and forwards all nine stored values, in one fixed order, to the composable chosen by
 * mode. No state is shared between instances.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.platform.ClipboardManager;

import com.zenvaria.tv.ui.screens.settings.MobileConnectionFormKt;

import java.util.List;

import kotlin.jvm.functions.Function2;

// mode selects which composable of the connection form this lambda renders.
public final class MobileConnectionFormLambda implements Function2 {
    public final byte mode;
    public final WindowInsets windowInsets;
    public final String hostName;
    public final String hintText;
    public final List items;
    public final List options;
    /**
     * The text state is passed to the composable as-is, so edits made through it are visible to
     * whoever created this object.
     */
    public final MutableState textState;
    public final ClipboardManager clipboard;
    public final NoArgFunction onSubmit;
    public final NoArgFunction onCancel;

    /**
     * Sets mode 1, so invoke renders connectionFormSheet. onSubmit comes first here, but it is
     * stored in the same field as in the other constructor.
     */
    public MobileConnectionFormLambda(NoArgFunction onSubmit, WindowInsets windowInsets, String str, String str2, List list, List list2, MutableState state, ClipboardManager clipboardManager, NoArgFunction onCancel) {
        this.mode = 1;
        this.onSubmit = onSubmit;
        this.windowInsets = windowInsets;
        this.hostName = str;
        this.hintText = str2;
        this.items = list;
        this.options = list2;
        this.textState = state;
        this.clipboard = clipboardManager;
        this.onCancel = onCancel;
    }

    /**
     * Sets mode 0, so invoke renders connectionFormContent. The callbacks come last in this
     * parameter order.
     */
    public MobileConnectionFormLambda(WindowInsets windowInsets, String str, String str2, List list, List list2, MutableState state, ClipboardManager clipboardManager, NoArgFunction onSubmit, NoArgFunction onCancel) {
        this.mode = 0;
        this.windowInsets = windowInsets;
        this.hostName = str;
        this.hintText = str2;
        this.items = list;
        this.options = list2;
        this.textState = state;
        this.clipboard = clipboardManager;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) obj;
                // The change mask is unboxed from Integer, so a null or non-Integer argument
                // throws before anything is composed.
                int changed = (Integer) obj2;
                return MobileConnectionFormKt.connectionFormContent(onSubmit, windowInsets, hostName, hintText, items, options, textState, clipboard, onCancel, composer, changed);
            }
            // Any mode other than 0 reaches this branch, though the constructors only ever set 0
            // or 1.
            default: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                return MobileConnectionFormKt.connectionFormSheet(onSubmit, windowInsets, hostName, hintText, items, options, textState, clipboard, onCancel, composer, changed);
            }
        }
    }
}
