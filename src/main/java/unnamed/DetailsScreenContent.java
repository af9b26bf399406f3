/*
 * Wraps a State and a two-argument function, and when invoked with an Integer passes all three on
 * to DetailsScreenKt. The constructor's kind byte chooses the function: 0 picks
 * detailsContentPrimary and any other value picks detailsContentSecondary.
 */
package unnamed;

import androidx.compose.runtime.State;

import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DetailsScreenContent implements Function1 {
    public final byte kind;
    public final Function2 content;
    public final State state;

    public DetailsScreenContent(State state, Function2 function2, byte b) {
        this.kind = b;
        this.state = state;
        this.content = function2;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Function2 function2 = this.content;
        State state = this.state;
        // The argument is unboxed before the switch, so a null or non-Integer value fails on
        // either path.
        int intValue = (Integer) obj;
        switch (b) {
            case 0:
                return DetailsScreenKt.detailsContentPrimary(state, function2, intValue);
            default:
                return DetailsScreenKt.detailsContentSecondary(state, function2, intValue);
        }
    }
}
