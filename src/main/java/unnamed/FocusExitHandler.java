/*
 * A two-stage carousel focus hook. With opcode 0 it is applied to FocusProperties and installs, as
 * the exit handler, a copy of itself with opcode 1 that carries the same target, index and flag.
 * With opcode 1 it runs when focus tries to leave. It lets the change go ahead only if
 * CarouselKt.g accepts the requested direction for that target, index and flag; otherwise it
 * cancels the focus change.
 */
package unnamed;

import androidx.compose.ui.focus.FocusEnterExitScope;
import androidx.compose.ui.focus.FocusProperties;
import androidx.compose.ui.focus.FocusRequester;
import androidx.tv.material3.CarouselKt;

import kotlin.jvm.functions.Function1;

public final class FocusExitHandler implements Function1 {
    public final byte opcode;
    public final CarouselFocusState target;
    public final int index;
    public final boolean flag;

    public FocusExitHandler(CarouselFocusState target, int index, boolean flag, byte opcode) {
        this.opcode = opcode;
        this.target = target;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object arg) {
        byte opcode = this.opcode;
        Unit unit = Unit.INSTANCE;
        boolean flag = this.flag;
        int index = this.index;
        CarouselFocusState target = this.target;
        switch (opcode) {
            case 0:
                ((FocusProperties) arg).setOnExit(new FocusExitHandler(target, index, flag, (byte) 1));
                return unit;
            // Any opcode other than 0 acts as the exit handler.
            default:
                if (CarouselKt.g(((FocusEnterExitScope) arg).getRequestedFocusDirection_dhqQ_8s(), target, index, flag)) {
                    FocusRequester.Companion_2.getDefault();
                } else {
                    ((FocusEnterExitScope) arg).cancelFocusChange();
                }
                return unit;
        }
    }
}
