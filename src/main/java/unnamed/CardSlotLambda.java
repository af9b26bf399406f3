/*
 * Adapts a three-argument callback to one of two CardKt functions. The constructor captures
 * padding values, one Function3, three Function2 values and a case byte. Each invoke passes those
 * five captured values, then the call's own three arguments cast to ColumnScope, Composer and
 * Integer.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.tv.material3.CardKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class CardSlotLambda implements Function3 {
    public final byte caseId;
    public final PaddingValues values;
    public final Function3 function;
    public final Function2 function1;
    public final Function2 function2;
    public final Function2 function3;

    public CardSlotLambda(final PaddingValues paddingValues, final Function3 function3, final Function2 function31, final Function2 function32, final Function2 function33, final byte caseId) {
        this.caseId = caseId;
        this.values = paddingValues;
        this.function = function3;
        this.function1 = function31;
        this.function2 = function32;
        this.function3 = function33;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        // Only case 0 goes to CardKt.f, and every other caseId value reaches CardKt.b. The
        // argument list is identical in both branches; only the target differs.
        switch (this.caseId) {
            default: {
                return CardKt.b(this.values, this.function, this.function1, this.function2, this.function3, (ColumnScope)o, (Composer)o2, (Integer)o3);
            }
            case 0: {
                return CardKt.f(this.values, this.function, this.function1, this.function2, this.function3, (ColumnScope)o, (Composer)o2, (Integer)o3);
            }
        }
    }
}
