/*
 * A style with no state of its own, whose applyStyle only passes the scope to ResolvedStyleKt.a.
 */
package unnamed;

import androidx.compose.foundation.style.ResolvedStyleKt;
import androidx.compose.foundation.style.Style;
import androidx.compose.foundation.style.StyleScope;

public final class StyleApplier implements Style {
    @Override
    public final void applyStyle(StyleScope styleScope) {
        ResolvedStyleKt.a(styleScope);
    }
}
