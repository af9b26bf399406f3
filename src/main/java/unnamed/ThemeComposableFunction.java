/*
 * Adapts the theme composables to a two-argument function: invoke unpacks the composer and the
 * change flags, then passes them with the stored theme state and content either to provideTheme or
 * to provideThemeContent.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.theme.ThemeKt;

import kotlin.jvm.functions.Function2;

public final class ThemeComposableFunction implements Function2 {
    public final byte kind;
    public final AppThemeState state;
    public final Function2 content;

    /**
     * Kind 0 selects provideTheme; every other value selects provideThemeContent.
     */
    public ThemeComposableFunction(AppThemeState themeState, Function2 function2, byte n) {
        this.kind = n;
        this.state = themeState;
        this.content = function2;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        byte kind = this.kind;
        Function2 f = this.content;
        AppThemeState state = this.state;
        Composer $composer = (Composer) p1;
        // The second argument must be a boxed Integer; it is unboxed into the change flags.
        int $changed = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return ThemeKt.provideTheme(state, f, $composer, $changed);
            default:
                return ThemeKt.provideThemeContent(state, f, $composer, $changed);
        }
    }
}
