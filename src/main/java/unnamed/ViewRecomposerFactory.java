/*
 * Creates a window's recomposer by delegating directly to the Compose companion factory with the
 * window root view.
 */
package unnamed;

import android.view.View;

import androidx.compose.runtime.Recomposer;
import androidx.compose.ui.platform.WindowRecomposerFactory;

public final class ViewRecomposerFactory implements WindowRecomposerFactory {
    @Override
    public final Recomposer createRecomposer(View windowRootView) {
        return WindowRecomposerFactory.Companion.a(windowRootView);
    }
}
