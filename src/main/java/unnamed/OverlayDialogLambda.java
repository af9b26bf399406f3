/*
 * Packs two composable bodies with many captured values into one Function2, selected by a type
 * byte that each of the two constructors fixes at 0 or 1. invoke receives the Composer and the
 * change flags, casts them, and forwards them with every captured field to either fixDialogContent
 * or multiviewMenuScoped. The Object fields are shared between the two layouts, so what each one
 * holds depends on type.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.GuideFixDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OverlayDialogLambda implements Function2 {

    public final String firstText;
    public final String secondText;
    public final boolean flag;
    public final Object firstRef;
    public final String thirdText;
    public final Object thirdRef;
    public final int number;
    public final Object secondRef;
    public final Object fourthRef;
    public final Object firstCallback;
    public final Object secondCallback;

    // selects which captured body invoke runs
    public final byte type;

    /**
     * Type 0 layout: the FocusRequester goes in firstRef, the State in thirdRef, the String
     * parameter text in secondRef and the MutableState in fourthRef.
     */
    public OverlayDialogLambda(boolean flag, FocusRequester requester, String firstText, int number, Function1 function, String secondText, Function1 function1, State state, String thirdText, String text, MutableState keyholder) {
        this.type = 0;
        this.flag = flag;
        this.firstRef = requester;
        this.firstText = firstText;
        this.number = number;
        this.firstCallback = function;
        this.secondText = secondText;
        this.secondCallback = function1;
        this.thirdRef = state;
        this.thirdText = thirdText;
        this.secondRef = text;
        this.fourthRef = keyholder;
    }

    /**
     * Type 1 layout: the six ZeroArgFunction values fill firstRef, secondRef, firstCallback,
     * secondCallback, thirdRef and fourthRef in that order, the same order invoke passes them
     * back.
     */
    public OverlayDialogLambda(String firstText, boolean flag, String secondText, String thirdText, ZeroArgFunction first, ZeroArgFunction second, ZeroArgFunction third, ZeroArgFunction fourth, ZeroArgFunction fifth, ZeroArgFunction sixth, int number) {
        this.type = 1;
        this.flag = flag;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.firstRef = first;
        this.secondRef = second;
        this.firstCallback = third;
        this.secondCallback = fourth;
        this.thirdRef = fifth;
        this.fourthRef = sixth;
        this.number = number;
        this.firstText = firstText;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.type) {
            case 0:
                return GuideFixDialogKt.fixDialogContent(this.flag, (FocusRequester) this.firstRef, this.firstText, this.number, (Function1) this.firstCallback, this.secondText, (Function1) this.secondCallback, (State) this.thirdRef, this.thirdText, (String) this.secondRef, (MutableState) this.fourthRef, (Composer) composer, (int) changed);
            // Only the two constructors set type, so this branch is reached only for type 1.
            default:
                return MultiviewOverlayKt.multiviewMenuScoped(this.firstText, this.flag, this.secondText, this.thirdText, (ZeroArgFunction) this.firstRef, (ZeroArgFunction) this.secondRef, (ZeroArgFunction) this.firstCallback, (ZeroArgFunction) this.secondCallback, (ZeroArgFunction) this.thirdRef, (ZeroArgFunction) this.fourthRef, this.number, (Composer) composer, (int) changed);
        }
    }

}
