/*
 * Two-argument composable lambda that stores the full argument list of one of three composable
 * calls and replays it when invoked with a Composer and changed int. Types 0 and 1 rebuild a lazy
 * staggered grid call with horizontal or vertical arrangement, and type 2 calls a music tile
 * content function. The Object fields are shared by all three shapes, so what each one holds
 * depends on type, and invoke casts it back to the type its constructor took. The typed fields
 * (modifier, spacing, the booleans, contentBlock and the three ints) are passed in every case.
 */
package unnamed;

import androidx.compose.foundation.OverscrollEffect;
import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridDslKt;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState;
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StaggeredGridComposable implements Function2 {
    public final byte type;
    /**
     * OverscrollEffect for the grids; ComposableItemContent for type 2.
     */
    public final Object overscrollEffect;
    /**
     * Arrangement.Horizontal for type 0, Arrangement.Vertical for type 1, the second String for
     * type 2.
     */
    public final Object arrangement;
    public final boolean flag;
    /**
     * For type 2 this holds the second boolean passed to musicTileContent.
     */
    public final boolean userScrollEnabled;
    public final int defaultFlags;
    /**
     * FlingBehavior for the grids; ContentSlot for type 2.
     */
    public final Object flingBehavior;
    /**
     * PaddingValues for the grids; Map for type 2.
     */
    public final Object padding;
    /**
     * StaggeredGridCells for the grids; Shape for type 2.
     */
    public final Object content;
    /**
     * The three ints go last, before the Composer, in the order changedFlags, changedFlags2,
     * defaultFlags in every branch.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final Function1 contentBlock;
    public final float spacing;
    /**
     * LazyStaggeredGridState for the grids; the first String for type 2.
     */
    public final Object state;
    public final Modifier modifier;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.type;
        Object lazyStaggeredGridState = this.state;
        Modifier modifier = this.modifier;
        Object obj3 = this.content;
        // Every value other than 0 or 1 takes the music tile branch, whose casts assume the third
        // constructor filled the fields.
        switch (b) {
            case 0:
                StaggeredGridCells staggeredGridCells = (StaggeredGridCells) obj3;
                LazyStaggeredGridState lazyStaggeredGridState2 = (LazyStaggeredGridState) lazyStaggeredGridState;
                PaddingValues paddingValues = (PaddingValues) this.padding;
                Arrangement.Horizontal horizontal = (Arrangement.Horizontal) this.arrangement;
                FlingBehavior flingBehavior = (FlingBehavior) this.flingBehavior;
                OverscrollEffect overscrollEffect = (OverscrollEffect) this.overscrollEffect;
                return LazyStaggeredGridDslKt.c(staggeredGridCells, modifier, lazyStaggeredGridState2, paddingValues, this.flag, this.spacing, horizontal, flingBehavior, this.userScrollEnabled, overscrollEffect, this.contentBlock, this.changedFlags, this.changedFlags2, this.defaultFlags, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                StaggeredGridCells staggeredGridCells2 = (StaggeredGridCells) obj3;
                LazyStaggeredGridState lazyStaggeredGridState3 = (LazyStaggeredGridState) lazyStaggeredGridState;
                PaddingValues paddingValues2 = (PaddingValues) this.padding;
                Arrangement.Vertical vertical = (Arrangement.Vertical) this.arrangement;
                FlingBehavior flingBehavior2 = (FlingBehavior) this.flingBehavior;
                OverscrollEffect overscrollEffect2 = (OverscrollEffect) this.overscrollEffect;
                // The vertical call takes arrangement before spacing, the reverse of case 0,
                // matching its constructor's parameter order.
                return LazyStaggeredGridDslKt.a(staggeredGridCells2, modifier, lazyStaggeredGridState3, paddingValues2, this.flag, vertical, this.spacing, flingBehavior2, this.userScrollEnabled, overscrollEffect2, this.contentBlock, this.changedFlags, this.changedFlags2, this.defaultFlags, (Composer) obj, ((Integer) obj2).intValue());
            default:
                Shape shape = (Shape) obj3;
                String str = (String) lazyStaggeredGridState;
                Map map = (Map) this.padding;
                String str2 = (String) this.arrangement;
                ContentSlot contentSlot = (ContentSlot) this.flingBehavior;
                ComposableItemContent composableItemContent = (ComposableItemContent) this.overscrollEffect;
                return TvMusicScreenKt.musicTileContent(shape, modifier, this.spacing, this.flag, this.userScrollEnabled, str, map, str2, this.contentBlock, contentSlot, composableItemContent, this.changedFlags, this.changedFlags2, this.defaultFlags, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Horizontal grid shape: spacing comes before the arrangement.
     */
    public StaggeredGridComposable(StaggeredGridCells staggeredGridCells, Modifier modifier, LazyStaggeredGridState lazyStaggeredGridState, PaddingValues paddingValues, boolean z, float f, Arrangement.Horizontal horizontal, FlingBehavior flingBehavior, boolean z2, OverscrollEffect overscrollEffect, Function1 function1, int i, int i2, int i3) {
        this.type = (byte) 0;
        this.content = staggeredGridCells;
        this.modifier = modifier;
        this.state = lazyStaggeredGridState;
        this.padding = paddingValues;
        this.flag = z;
        this.spacing = f;
        this.arrangement = horizontal;
        this.flingBehavior = flingBehavior;
        this.userScrollEnabled = z2;
        this.overscrollEffect = overscrollEffect;
        this.contentBlock = function1;
        this.changedFlags = i;
        this.changedFlags2 = i2;
        this.defaultFlags = i3;
    }

    public StaggeredGridComposable(StaggeredGridCells staggeredGridCells, Modifier modifier, LazyStaggeredGridState lazyStaggeredGridState, PaddingValues paddingValues, boolean z, Arrangement.Vertical vertical, float f, FlingBehavior flingBehavior, boolean z2, OverscrollEffect overscrollEffect, Function1 function1, int i, int i2, int i3) {
        this.type = (byte) 1;
        this.content = staggeredGridCells;
        this.modifier = modifier;
        this.state = lazyStaggeredGridState;
        this.padding = paddingValues;
        this.flag = z;
        this.arrangement = vertical;
        this.spacing = f;
        this.flingBehavior = flingBehavior;
        this.userScrollEnabled = z2;
        this.overscrollEffect = overscrollEffect;
        this.contentBlock = function1;
        this.changedFlags = i;
        this.changedFlags2 = i2;
        this.defaultFlags = i3;
    }

    /**
     * Music tile shape: spacing and the first boolean follow modifier, and the strings, map, slot
     * and item content are parked in the shared Object fields.
     */
    public StaggeredGridComposable(Shape shape, Modifier modifier, float f, boolean z, boolean z2, String str, Map map, String str2, Function1 function1, ContentSlot contentSlot, ComposableItemContent composableItemContent, int i, int i2, int i3) {
        this.type = (byte) 2;
        this.content = shape;
        this.modifier = modifier;
        this.spacing = f;
        this.flag = z;
        this.userScrollEnabled = z2;
        this.state = str;
        this.padding = map;
        this.arrangement = str2;
        this.contentBlock = function1;
        this.flingBehavior = contentSlot;
        this.overscrollEffect = composableItemContent;
        this.changedFlags = i;
        this.changedFlags2 = i2;
        this.defaultFlags = i3;
    }
}
