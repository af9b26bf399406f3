/*
 * A restart callback for the mini player composable. It captures every argument of one call, plus
 * three trailing integers, in final fields set once by the constructor. When invoked with a
 * Composer and an Integer, it replays the same captured values through one of two MiniPlayerKt
 * entry points chosen by the byte id. Only the Composer and the Integer change between
 * invocations. Field order, constructor parameter order and call argument order all match, so
 * adding or moving a parameter means changing all three together.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.data.model.IptvNowNext;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.MiniPlayerKt;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MiniPlayerComposable implements Function2 {
    public final byte classId;
    public final ExoPlayer player;
    public final EnrichedChannel channel;
    public final long positionMs;
    public final IptvNowNext nowNext;
    public final Set itemSet;
    public final Function1 firstCallback;
    public final ZeroArgFunction firstAction;
    public final ZeroArgFunction secondAction;
    public final int index;
    public final ZeroArgFunction thirdAction;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final ColorStop colorStop;
    public final Function1 secondCallback;
    public final Modifier modifier;
    public final ZeroArgFunction fourthAction;
    public final ZeroArgFunction fifthAction;
    public final boolean fourthFlag;
    /**
     * changed, changed1 and defaults are passed on in this order after fourthFlag and before the
     * Composer. Swapping any two of them would misalign the target's parameters.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * The byte b comes last and sets classId. Every other parameter is stored unchanged in the
     * field of the same position.
     */
    public MiniPlayerComposable(ExoPlayer exoPlayer, EnrichedChannel enrichedChannel, long j, IptvNowNext iptvNowNext, Set set, Function1 function1, ZeroArgFunction zeroArgFunction, ZeroArgFunction zeroArgFunction2, int i, ZeroArgFunction zeroArgFunction3, boolean z, boolean z2, boolean z3, ColorStop colorStop, Function1 function12, Modifier modifier, ZeroArgFunction zeroArgFunction4, ZeroArgFunction zeroArgFunction5, boolean z4, int i2, int i3, int i4, byte b) {
        this.classId = b;
        this.player = exoPlayer;
        this.channel = enrichedChannel;
        this.positionMs = j;
        this.nowNext = iptvNowNext;
        this.itemSet = set;
        this.firstCallback = function1;
        this.firstAction = zeroArgFunction;
        this.secondAction = zeroArgFunction2;
        this.index = i;
        this.thirdAction = zeroArgFunction3;
        this.firstFlag = z;
        this.secondFlag = z2;
        this.thirdFlag = z3;
        this.colorStop = colorStop;
        this.secondCallback = function12;
        this.modifier = modifier;
        this.fourthAction = zeroArgFunction4;
        this.fifthAction = zeroArgFunction5;
        this.fourthFlag = z4;
        this.changed = i2;
        this.changed1 = i3;
        this.defaults = i4;
    }

    // classId selects which of the two restart bodies is recomposed
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0: {
                Composer p0 = (Composer) obj;
                // obj must be a Composer and obj2 an Integer, or the casts throw
                // ClassCastException before the target runs.
                return MiniPlayerKt.miniPlayerRecompose(this.player, this.channel, this.positionMs, this.nowNext, this.itemSet, this.firstCallback, this.firstAction, this.secondAction, this.index, this.thirdAction, this.firstFlag, this.secondFlag, this.thirdFlag, this.colorStop, this.secondCallback, this.modifier, this.fourthAction, this.fifthAction, this.fourthFlag, this.changed, this.changed1, this.defaults, p0, (Integer) obj2);
            }
            default: {
                Composer p02 = (Composer) obj;
                // Any id other than 0 takes this early-recompose path, with the identical argument
                // list.
                return MiniPlayerKt.miniPlayerEarlyRecompose(this.player, this.channel, this.positionMs, this.nowNext, this.itemSet, this.firstCallback, this.firstAction, this.secondAction, this.index, this.thirdAction, this.firstFlag, this.secondFlag, this.thirdFlag, this.colorStop, this.secondCallback, this.modifier, this.fourthAction, this.fifthAction, this.fourthFlag, this.changed, this.changed1, this.defaults, p02, (Integer) obj2);
            }
        }
    }
}
