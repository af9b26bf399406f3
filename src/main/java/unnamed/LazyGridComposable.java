/*
 * Stores every argument of a lazy grid call and replays them when invoked with a Composer and an
 * Integer, calling either LazyGridDslKt.b or LazyGridDslKt.d. The two constructors take the same
 * values but swap the order of the horizontal and vertical arrangement parameters. That order is
 * what lets Java pick an overload, and each constructor records its choice in switchId. invoke
 * then passes the arrangements in that same order, so the target function receives them exactly as
 * the caller gave them.
 */
package unnamed;

import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.grid.GridCells;
import androidx.compose.foundation.lazy.grid.LazyGridDslKt;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyGridComposable implements Function2 {
    // Selects which grid composable is recomposed.
    public final byte switchId;

    public final GridCells gridCells;
    public final Modifier modifier;
    public final LazyGridState state;
    public final PaddingValues contentPadding;
    public final boolean reverseLayout;
    public final Arrangement.Vertical verticalArrangement;
    public final Arrangement.Horizontal horizontalArrangement;
    public final FlingBehavior flingBehavior;
    public final boolean userScrollEnabled;
    public final Function1 content;
    /**
     * changed and changed1 are passed through unmodified as the two int arguments that precede the
     * Composer.
     */
    public final int changed;
    public final int changed1;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // switchId 0 comes only from the constructor that takes the vertical arrangement first.
        switch (this.switchId) {
            case 0:
                // Each branch passes the arrangements in the order taken by the constructor that
                // built the object.
                return LazyGridDslKt.b(gridCells, modifier, state, contentPadding, reverseLayout, verticalArrangement, horizontalArrangement, flingBehavior, userScrollEnabled, content, changed, changed1, (Composer)obj, (Integer)obj2);
            default:
                // Reached for switchId 1, which is set by the constructor that takes the
                // horizontal arrangement first.
                return LazyGridDslKt.d(gridCells, modifier, state, contentPadding, reverseLayout, horizontalArrangement, verticalArrangement, flingBehavior, userScrollEnabled, content, changed, changed1, (Composer)obj, (Integer)obj2);
        }
    }

    /**
     * Horizontal arrangement before vertical: records switchId 1, which invoke routes to d.
     */
    public LazyGridComposable(GridCells gridCells, Modifier modifier, LazyGridState state, PaddingValues contentPadding, boolean reverseLayout, Arrangement.Horizontal horizontalArrangement, Arrangement.Vertical verticalArrangement, FlingBehavior flingBehavior, boolean userScrollEnabled, Function1 content, int changed, int changed1) {
        super();
        this.switchId = 1;
        this.gridCells = gridCells;
        this.modifier = modifier;
        this.state = state;
        this.contentPadding = contentPadding;
        this.reverseLayout = reverseLayout;
        this.horizontalArrangement = horizontalArrangement;
        this.verticalArrangement = verticalArrangement;
        this.flingBehavior = flingBehavior;
        this.userScrollEnabled = userScrollEnabled;
        this.content = content;
        this.changed = changed;
        this.changed1 = changed1;
    }

    /**
     * Vertical arrangement before horizontal: records switchId 0, which invoke routes to b.
     */
    public LazyGridComposable(GridCells gridCells, Modifier modifier, LazyGridState state, PaddingValues contentPadding, boolean reverseLayout, Arrangement.Vertical verticalArrangement, Arrangement.Horizontal horizontalArrangement, FlingBehavior flingBehavior, boolean userScrollEnabled, Function1 content, int changed, int changed1) {
        super();
        this.switchId = 0;
        this.gridCells = gridCells;
        this.modifier = modifier;
        this.state = state;
        this.contentPadding = contentPadding;
        this.reverseLayout = reverseLayout;
        this.verticalArrangement = verticalArrangement;
        this.horizontalArrangement = horizontalArrangement;
        this.flingBehavior = flingBehavior;
        this.userScrollEnabled = userScrollEnabled;
        this.content = content;
        this.changed = changed;
        this.changed1 = changed1;
    }
}
