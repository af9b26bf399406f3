/*
 * Function1 bound to an enabled flag and a TextFieldDecoratorModifierNode, used for autofill and
 * text updates. Kind 0 casts its argument to FillableData for autofill. Kind 1 casts it to
 * AnnotatedString to set the text, and any other kind casts it to AnnotatedString to insert it.
 */
package unnamed;

import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode;
import androidx.compose.ui.autofill.FillableData;
import androidx.compose.ui.text.AnnotatedString;

import kotlin.jvm.functions.Function1;

public final class TextFieldDecoratorLambda implements Function1 {
    public final byte kind;
    public final boolean enabled;
    public final TextFieldDecoratorModifierNode node;

    public TextFieldDecoratorLambda(boolean enabled, TextFieldDecoratorModifierNode node, byte kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.node = node;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean handled;
        switch (this.kind) {
            case 0:
                handled = TextFieldDecoratorModifierNode.autofillLambda(this.enabled, this.node, (FillableData) obj);
                break;
            case 1:
                handled = TextFieldDecoratorModifierNode.setTextLambda(this.enabled, this.node, (AnnotatedString) obj);
                break;
            default:
                handled = TextFieldDecoratorModifierNode.insertTextLambda(this.enabled, this.node, (AnnotatedString) obj);
                break;
        }
        // The boolean result is boxed to Boolean on return, because Function1 returns Object.
        return handled;
    }
}
