/*
 * Dispatches a five-argument call to one of six static functions, chosen by the kind byte fixed at
 * construction. Kinds 0 to 2 pass a text context menu session, a data provider, a zero-argument
 * function, a Composer and an int to the dropdown provider singletons. Kinds 3 and 4 pass a
 * MediaType and further values to HomeScreenKt functions. Any other kind goes to
 * ProcessTextApi23Impl.b. Each argument is cast to the type its target expects, so a kind paired
 * with the wrong arguments fails with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;

import androidx.compose.foundation.text.contextmenu.ProcessTextApi23Impl;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession;
import androidx.compose.foundation.text.contextmenu.internal.ComposableSingletons$DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.text.TextRange;

import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;

public final class ContextMenuDispatcher implements FiveArgFunction {
    public final byte kind;

    public ContextMenuDispatcher(byte b) {
        this.kind = b;
    }

    @Override // unnamed.FiveArgFunction
    public final Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        switch (this.kind) {
            case 0:
                // The fifth argument is unboxed, so a null there throws NullPointerException. The
                // same applies to kinds 1 and 2.
                return ComposableSingletons$DefaultTextContextMenuDropdownProvider_androidKt.b((TextContextMenuSession) arg1, (TextContextMenuDataProvider) arg2, (ZeroArgFunction) arg3, (Composer) arg4, ((Integer) arg5).intValue());
            case 1:
                return ComposableSingletons$DefaultTextContextMenuDropdownProvider_androidKt.c((TextContextMenuSession) arg1, (TextContextMenuDataProvider) arg2, (ZeroArgFunction) arg3, (Composer) arg4, ((Integer) arg5).intValue());
            case 2:
                return ComposableSingletons$DefaultTextContextMenuDropdownProvider_androidKt.a((TextContextMenuSession) arg1, (TextContextMenuDataProvider) arg2, (ZeroArgFunction) arg3, (Composer) arg4, ((Integer) arg5).intValue());
            case 3:
                // Here the three Integer arguments and the Boolean are only cast, not unboxed, so
                // nulls reach S0 unchanged.
                return HomeScreenKt.S0((MediaType) arg1, (Integer) arg2, (Integer) arg3, (Integer) arg4, (Boolean) arg5);
            case 4:
                return HomeScreenKt.y((MediaType) arg1, (Integer) arg2, (String) arg3, (String) arg4, (String) arg5);
            default:
                // Every kind above 4, and every negative kind, ends up here. The third argument is
                // unboxed, so a null there throws NullPointerException.
                return ProcessTextApi23Impl.b((Context) arg1, (ResolveInfo) arg2, ((Boolean) arg3).booleanValue(), (CharSequence) arg4, (TextRange) arg5);
        }
    }
}
