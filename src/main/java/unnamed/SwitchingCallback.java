/*
 * One object that implements three callback interfaces over a single Function1, with the type byte
 * choosing which static helper each interface method forwards to. Alignment uses explicit cases 0,
 * 6 and 7, success uses 1 to 4, and the double function uses 8 to 10. Any other value goes to that
 * method's default helper, so calling a method outside the type's cases runs the default rather
 * than failing.
 */
package unnamed;

import androidx.compose.foundation.layout.AlignmentLineProviderBlock;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.ResolvedFlexBoxConfig;
import androidx.compose.foundation.layout.ResolvedFlexItemInfo;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.layout.Measured;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.HiddenActivity;

import kotlin.jvm.functions.Function1;

public final class SwitchingCallback implements AlignmentLineProviderBlock, SuccessCallback, DoubleFunction {
    public final byte type;
    public final Function1 function;

    public SwitchingCallback(Function1 function, byte type) {
        this.type = type;
        this.function = function;
    }

    @Override // androidx.compose.foundation.layout.AlignmentLineProviderBlock
    public final int calculateAlignmentLinePosition(Measured measured) {
        byte b = this.type;
        Function1 function1 = this.function;
        // Types 0, 6 and 7 select the column, flex box and flex item helpers; any other value uses
        // the row helper.
        switch (b) {
            case 0:
                return ColumnScopeInstance.a(function1, measured);
            case 6:
                return ResolvedFlexBoxConfig.a(function1, measured);
            case 7:
                return ResolvedFlexItemInfo.a(function1, measured);
            default:
                return RowScopeInstance.a(function1, measured);
        }
    }

    @Override // unnamed.SuccessCallback
    public final void onSuccess(Object result) {
        byte b = this.type;
        Function1 function1 = this.function;
        // Only types 1 to 4 have explicit cases; any other value, 5 included, reaches
        // HiddenActivity.h.
        switch (b) {
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$KkkjfkO_ppPgKkxx_IfBnKmqAeg(function1, result);
                return;
            case 2:
                HiddenActivity.e(result, function1);
                return;
            case 3:
                HiddenActivity.b(result, function1);
                return;
            case 4:
                HiddenActivity.d(result, function1);
                return;
            default:
                HiddenActivity.h(result, function1);
                return;
        }
    }

    @Override // androidx.compose.ui.graphics.colorspace.DoubleFunction
    public final double invoke(double d) {
        byte b = this.type;
        Function1 function1 = this.function;
        // Types 8, 9 and 10 map to Rgb.h, e and b; any other value goes to Rgb.g, with the
        // function and input passed on as given.
        switch (b) {
            case 8:
                return Rgb.h(function1, d);
            case 9:
                return Rgb.e(function1, d);
            case 10:
                return Rgb.b(function1, d);
            default:
                return Rgb.g(function1, d);
        }
    }
}
