/*
 * A Compose restart callback that holds a modifier and two flag words, and on invoke forwards them
 * with the Composer and changed mask to one of eight composable entry points picked by a kind
 * byte. One class serves many screens, so each call site builds its own instance with its own
 * arguments, and the mapping from kind to target must stay in step with the code that creates
 * these instances.
 */
package unnamed;

import androidx.compose.foundation.text.AndroidCursorHandle_androidKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.components.PlayerLoadingScreenKt;
import com.zenvaria.tv.ui.components.SkeletonLoaderKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.MiniPlayerKt;

import kotlin.jvm.functions.Function2;

public final class RestartComposeLambda implements Function2 {
    /**
     * Values 0 to 6 pick a named target; any other value, such as 7 or -1, falls through to the
     * skeleton grid.
     */
    public final byte kind;
    public final Modifier modifier;
    /**
     * Passed unchanged as the second argument of every target, with defaultFlags as the third.
     */
    public final int changedFlags;
    public final int defaultFlags;

    public RestartComposeLambda(Modifier modifier, int changedFlags, int defaultFlags, byte kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return switch (this.kind) {
            case 0 -> AndroidCursorHandle_androidKt.d(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 1 -> HomeScreenKt.restartHomeComposable(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 2 -> MiniPlayerKt.restartMiniPlayer(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 3 -> MusicScreenKt.restartMusicComposable(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 4 -> PlayerLoadingScreenKt.restartPlayerLoadingScreen(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 5 -> SkeletonLoaderKt.restartSkeletonCard(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            case 6 -> SkeletonLoaderKt.restartSkeletonRow(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
            // The catch-all branch, so a kind outside 0 to 6 still renders something.
            default -> SkeletonLoaderKt.restartSkeletonGrid(this.modifier, this.changedFlags, this.defaultFlags, (Composer) composer, ((Integer) changed).intValue());
        };
    }
}
