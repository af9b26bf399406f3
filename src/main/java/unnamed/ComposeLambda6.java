/*
 * Packs four different composable calls into one Function2 so that each call site can capture its
 * arguments in a shared shape: three object slots, a long, two int flag words and an opcode set by
 * the constructor. The composer invokes it with a Composer and a boxed Integer. invoke then casts
 * the slots back to the types of the branch the opcode selects and forwards them, with the
 * composer, to a card container body, guide text, a now-playing bar or an icon label.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.tv.material3.CardContainerKt;

import com.zenvaria.tv.music.MusicNowPlaying;
import com.zenvaria.tv.ui.components.NowPlayingIndicatorKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenGuideOverlayKt;

import kotlin.jvm.functions.Function2;

public final class ComposeLambda6 implements Function2 {
    /**
     * 0 picks the card container, 1 the guide text and 2 the now-playing bar; any other value,
     * including 3, picks the icon label.
     */
    public final byte opcode;
    public final Object first;
    public final long seed;
    public final Object second;
    public final Object third;
    /**
     * Branch 0 sets bit 0 and passes the result through updateChangedFlags; the other branches
     * forward the value as stored.
     */
    public final int changedFlags;
    public final int changedFlags2;

    /**
     * Fixes opcode 2 and stores the song, slot and modifier in the first three slots.
     */
    public ComposeLambda6(MusicNowPlaying.Song song, long seed, ContentSlot contentSlot, Modifier modifier, int changedFlags, int changedFlags2) {
        opcode = 2;
        first = song;
        this.seed = seed;
        second = contentSlot;
        third = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        byte opcode = this.opcode;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (opcode) {
            case 0:
                {
                    Function2 contentFn = (Function2) first;
                    Function2 headerFn = (Function2) second;
                    Function2 footerFn = (Function2) third;
                    Composer composer = (Composer) arg1;
                    ((Integer) arg2).intValue();
                    // The arg2 value was unboxed only so its cast is checked, and the result is
                    // discarded. Here bit 0 is set before updateChangedFlags, so stored flags of 6
                    // become 7.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
                    CardContainerKt.CardContainerContent_ww6aTOc(contentFn, headerFn, footerFn, seed, composer,
                            updateChangedFlags, changedFlags2);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    String title = (String) first;
                    String subtitle = (String) second;
                    Modifier modifier = (Modifier) third;
                    Composer composer = (Composer) arg1;
                    int intValue = (Integer) arg2;
                    return FullscreenGuideOverlayKt.GuideText(title, subtitle, seed, modifier, changedFlags, changedFlags2, composer, intValue);
                }
            case 2:
                {
                    MusicNowPlaying.Song song = (MusicNowPlaying.Song) first;
                    ContentSlot contentSlot = (ContentSlot) second;
                    Modifier modifier = (Modifier) third;
                    Composer composer = (Composer) arg1;
                    int intValue = (Integer) arg2;
                    return NowPlayingIndicatorKt.updateMobileNowPlayingBar(song, seed, contentSlot, modifier, changedFlags, changedFlags2, composer, intValue);
                }
            // For this branch the slots must hold a String, an ImageVector and a ContentSlot, or
            // the casts throw ClassCastException.
            default:
                {
                    String title = (String) first;
                    ImageVector vector = (ImageVector) second;
                    ContentSlot contentSlot = (ContentSlot) third;
                    Composer composer = (Composer) arg1;
                    int intValue = (Integer) arg2;
                    return TvScreenKt.IconLabel(title, vector, seed, contentSlot, changedFlags, changedFlags2, composer, intValue);
                }
        }
    }

    /**
     * Takes the opcode explicitly and stores subtitle and modifier untyped, so a mismatch with the
     * chosen branch shows up only when invoke casts them.
     */
    public ComposeLambda6(String title, Object subtitle, long seed, Object modifier, int changedFlags, int changedFlags2, byte opcode) {
        this.opcode = opcode;
        first = title;
        second = subtitle;
        this.seed = seed;
        third = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    /**
     * Fixes opcode 0 and keeps the content, header and footer functions in slot order.
     */
    public ComposeLambda6(Function2 contentFn, Function2 headerFn, Function2 footerFn, long seed, int changedFlags, int changedFlags2) {
        opcode = 0;
        first = contentFn;
        second = headerFn;
        third = footerFn;
        this.seed = seed;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }
}
