/*
 * Implements a one-argument function whose kind byte picks one of 30 conversions in invoke. Kinds
 * 0 to 9 pass a string, list item or repository entry to TvViewModel or TvViewModelKt mappers, and
 * kind 10 renders a type argument as text. Kinds 11 onward go to UtilsKt and VectorConvertersKt
 * functions. The kind is final, so one instance always does the same conversion, and each branch
 * casts its argument, so a wrong type throws ClassCastException.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector1D;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.AnimationVector4D;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpOffset;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntSize;

import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.StalkerPortalEntry;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.TvViewModelKt;
import com.lagradost.nicehttp.UtilsKt;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class MappingFunction implements Function1 {
    public final byte kind;

    /**
     * The owner argument is not stored; this constructor only selects kind 10.
     */
    public MappingFunction(RenderableType owner) {
        this.kind = (byte) 10;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 29 and above, and negative kinds, fall through to the default branch.
        switch (this.kind) {
            case 0:
                return TvViewModel.mapName((String) obj);
            case 1:
                return TvViewModel.mapTitle((String) obj);
            case 2:
                return TvViewModel.mapGroup((String) obj);
            case 3:
                return TvViewModel.mapCategory((String) obj);
            case 4:
                return TvViewModel.mapChannel((TvListItem) obj);
            case 5:
                return TvViewModel.mapQuery((String) obj);
            case 6:
                return TvViewModel.mapLabel((String) obj);
            case 7:
                return TvViewModel.mapKey((String) obj);
            case 8:
                return TvViewModelKt.playlistEntryKey((IptvPlaylistEntry) obj);
            case 9:
                return TvViewModelKt.portalEntryKey((StalkerPortalEntry) obj);
            case 10: {
                // renders a type argument: star, plain, or with a variance prefix
                TypeArgument argument = (TypeArgument) obj;
                // A variance of 0 returns "*" without reading the type.
                if (argument.variance == 0) {
                    return "*";
                }
                TypeRef type = argument.type;
                RenderableType renderable = type instanceof RenderableType ? (RenderableType) type : null;
                // A RenderableType renders itself with the true flag; anything else uses
                // String.valueOf, which gives "null" for a null type.
                String canonicalName = renderable != null ? renderable.render(true) : String.valueOf(type);
                // OrdinalMapper.variance turns the stored variance into 0 for no prefix, 1 for "in
                // " or 2 for "out ", so ordinal 2 with name "Foo" returns "out Foo". Any other
                // ordinal reaches ErrorThrower.noBranchMatched and returns null.
                int ordinal = OrdinalMapper.variance(argument.variance);
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        return "in ".concat(canonicalName);
                    }
                    if (ordinal == 2) {
                        return "out ".concat(canonicalName);
                    }
                    ErrorThrower.noBranchMatched();
                    return null;
                }
                return canonicalName;
            }
            case 11:
                return UtilsKt.b((Map.Entry) obj);
            case 12:
                return VectorConvertersKt.e((Float) obj);
            case 13:
                return VectorConvertersKt.l((Integer) obj);
            case 14:
                return VectorConvertersKt.f((AnimationVector1D) obj);
            case 15:
                return VectorConvertersKt.b((Dp) obj);
            case 16:
                return VectorConvertersKt.d((AnimationVector1D) obj);
            case 17:
                return VectorConvertersKt.g((DpOffset) obj);
            case 18:
                return VectorConvertersKt.i((AnimationVector2D) obj);
            case 19:
                return VectorConvertersKt.c((Size) obj);
            case 20:
                return VectorConvertersKt.o((AnimationVector2D) obj);
            case 21:
                return VectorConvertersKt.p((Offset) obj);
            case 22:
                return VectorConvertersKt.n((AnimationVector2D) obj);
            case 23:
                return VectorConvertersKt.k((IntOffset) obj);
            case 24:
                return VectorConvertersKt.m((AnimationVector2D) obj);
            case 25:
                return VectorConvertersKt.a((IntSize) obj);
            case 26:
                return VectorConvertersKt.h((AnimationVector2D) obj);
            case 27:
                return VectorConvertersKt.r((Rect) obj);
            case 28:
                return VectorConvertersKt.q((AnimationVector4D) obj);
            default:
                return VectorConvertersKt.j((AnimationVector1D) obj);
        }
    }

    /**
     * Any byte is accepted; values outside 0 to 28 select the default branch.
     */
    public MappingFunction(byte b) {
        this.kind = b;
    }
}
