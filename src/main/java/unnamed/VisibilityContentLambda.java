/*
 * Function3 holding three mutable states and a kind that picks between two composable content
 * builders. Both builders receive the states in stored order, followed by the scope, Composer and
 * Integer passed in.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;

import kotlin.jvm.functions.Function3;

public final class VisibilityContentLambda implements Function3 {
    /**
     * Kind 0 builds the animated player panel, and any other value renders the playlist page
     * column.
     */
    public final byte kind;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableState firstState;

    public VisibilityContentLambda(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, byte b) {
        this.kind = b;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.thirdState = mutableState3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                // This branch needs the first argument to be an AnimatedVisibilityScope, and the
                // other branch needs a ColumnScope. The caller must pass the scope that matches
                // the kind, or the cast fails.
                AnimatedVisibilityScope AnimatedVisibility = (AnimatedVisibilityScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = (Integer) obj3;
                return ArvioMobilePlayerKt.buildAnimatedPanel(this.firstState, this.secondState, this.thirdState, AnimatedVisibility, composer, intValue);
            default:
                ColumnScope playlistPageColumnContent = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int intValue2 = (Integer) obj3;
                return MusicScreenKt.playlistPageColumnContent(this.firstState, this.secondState, this.thirdState, playlistPageColumnContent, composer2, intValue2);
        }
    }
}
