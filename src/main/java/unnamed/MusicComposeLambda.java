/*
 * Replays one of two music composables when Compose invokes it with a Composer and a boxed change
 * mask. Kind 0 replays the music sources screen and any other kind replays a track row. The same
 * fields are cast to different types in the two branches, so the constructor arguments must match
 * the chosen kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.zenvaria.tv.music.MusicTrack;
import com.zenvaria.tv.ui.screens.music.MusicSourcesKt;
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel;
import com.zenvaria.tv.ui.screens.music.MusicViewModel;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import kotlin.jvm.functions.Function2;

public final class MusicComposeLambda implements Function2 {
    /**
     * For kind 0 this holds a ContentSlot and second holds a MutableState. For other kinds it
     * holds a MusicTrack and second holds a Function2.
     */
    public final Object first;
    /**
     * Passed unchanged as the long argument of either restart routine.
     */
    public final long seed;
    /**
     * Declared as ViewModelRef but cast in invoke to MusicSourcesViewModel for kind 0 or
     * MusicViewModel otherwise. The object passed in must be of the type its kind expects, or
     * invoke throws ClassCastException.
     */
    public final ViewModelRef holder;
    public final Object second;
    public final State stateA;
    public final State stateB;
    public final byte kind;

    public MusicComposeLambda(Object first, long seed, ViewModelRef viewModelRef, Object second, State state, State state2, byte kind) {
        this.kind = kind;
        this.first = first;
        this.seed = seed;
        this.holder = viewModelRef;
        this.second = second;
        this.stateA = state;
        this.stateB = state2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        byte kind = this.kind;
        Object second = this.second;
        ViewModelRef viewModelRef = this.holder;
        Object first = this.first;
        switch (kind) {
            case 0:
                return MusicSourcesKt.musicSourcesRestart((ContentSlot) first, this.seed, (MusicSourcesViewModel) viewModelRef, (MutableState) second, this.stateA, this.stateB, (Composer) composer, ((Integer) changed).intValue());
            default:
                return TvMusicScreenKt.musicTrackRowRestart((MusicTrack) first, this.seed, (MusicViewModel) viewModelRef, (Function2) second, this.stateA, this.stateB, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
