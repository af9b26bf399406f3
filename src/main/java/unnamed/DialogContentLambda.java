/*
 * Adapts two composable content functions to one three-argument callback, where tag, fixed by the
 * constructor used, decides which one invoke calls. The first constructor sets tag 0 and routes to
 * the addon setup dialog content. The second sets tag 1 and routes to the sports hub content. The
 * stateHolder and content fields hold different types per tag, so invoke casts them according to
 * tag.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.settings.AddonSetupDialogsKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;

import java.util.List;

import kotlin.jvm.functions.Function3;

public final class DialogContentLambda implements Function3 {
    /**
     * Set to 0 or 1 by the constructors; any value other than 0 takes the sports hub branch.
     */
    public final byte tag;
    public final boolean visible;
    public final float widthDp;
    public final FocusRequester focusRequester;
    public final ZeroArgFunction onAction;
    /**
     * Holds a MutableIntState for tag 0 and a ZeroArgFunction for tag 1.
     */
    public final Object stateHolder;
    public final List items;
    /**
     * Holds a Function3 for tag 0 and a ZeroArgFunction for tag 1.
     */
    public final Object content;

    public DialogContentLambda(float widthDp, ZeroArgFunction onAction, MutableIntState stateHolder, FocusRequester focusRequester, List items, Function3 content, boolean visible) {
        this.tag = 0;
        this.visible = visible;
        this.widthDp = widthDp;
        this.focusRequester = focusRequester;
        this.onAction = onAction;
        this.stateHolder = stateHolder;
        this.items = items;
        this.content = content;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2) {
        // The three arguments arrive as scope, Composer and Integer in that order, and each branch
        // casts them to the types its target expects.
        switch (this.tag) {
            case 0: {
                MutableIntState state = (MutableIntState) this.stateHolder;
                Function3 function = (Function3) this.content;
                BoxScope scope = (BoxScope) o;
                Composer composer = (Composer) o1;
                int intValue = ((Integer) o2).intValue();
                return AddonSetupDialogsKt.addonSetupDialogContent(this.visible, this.widthDp, this.focusRequester, this.onAction, state, this.items, function, scope, composer, intValue);
            }
            default: {
                // The tag 1 constructor stored two extra callbacks in stateHolder and content,
                // which are passed on as the two further actions.
                ZeroArgFunction firstAction = (ZeroArgFunction) this.stateHolder;
                ZeroArgFunction secondAction = (ZeroArgFunction) this.content;
                BoxWithConstraintsScope scope = (BoxWithConstraintsScope) o;
                Composer composer = (Composer) o1;
                int intValue = ((Integer) o2).intValue();
                return SportsHubKt.sportsHubContent(this.items, this.widthDp, this.focusRequester, this.visible, this.onAction, firstAction, secondAction, scope, composer, intValue);
            }
        }
    }

    /**
     * Parameter order differs from the tag 0 constructor, and stateHolder and content receive
     * plain callbacks here.
     */
    public DialogContentLambda(List items, float widthDp, FocusRequester focusRequester, boolean visible, ZeroArgFunction onAction, ZeroArgFunction stateHolder, ZeroArgFunction content) {
        this.tag = 1;
        this.items = items;
        this.widthDp = widthDp;
        this.focusRequester = focusRequester;
        this.visible = visible;
        this.onAction = onAction;
        this.stateHolder = stateHolder;
        this.content = content;
    }
}
