/*
 * Adapts one of eight static handlers on a TextFieldDecoratorModifierNode into a single-argument
 * Kotlin function, so the node can be passed as a callback. The node is captured at construction,
 * and kind picks the handler that runs on each invoke.
 */
package unnamed;

import androidx.compose.foundation.text.KeyCommand;
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode;
import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.geometry.Offset;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TextFieldDecoratorCallback implements Function1 {
   public final byte kind;
   public final TextFieldDecoratorModifierNode node;

   @Override
   public final Object invoke(Object value) {
      // The argument is cast according to kind: 0 to Boolean, 1, 2, 4 and 5 to DragAndDropEvent, 3
      // to Offset, 6 to KeyCommand, and any other kind to List. Any other type fails with
      // ClassCastException, so each creator must pair its kind with the value type the caller
      // supplies.
      Object result;
      switch (this.kind) {
         case 0:
            result = TextFieldDecoratorModifierNode.u(this.node, (Boolean)value);
            break;
         case 1:
            result = TextFieldDecoratorModifierNode.v(this.node, (DragAndDropEvent)value);
            break;
         case 2:
            result = TextFieldDecoratorModifierNode.e(this.node, (DragAndDropEvent)value);
            break;
         case 3:
            result = TextFieldDecoratorModifierNode.g(this.node, (Offset)value);
            break;
         case 4:
            result = TextFieldDecoratorModifierNode.n(this.node, (DragAndDropEvent)value);
            break;
         case 5:
            result = TextFieldDecoratorModifierNode.d(this.node, (DragAndDropEvent)value);
            break;
         case 6:
            result = TextFieldDecoratorModifierNode.A(this.node, (KeyCommand)value);
            break;
         default:
            result = TextFieldDecoratorModifierNode.w(this.node, (List)value);
      }

      return result;
   }

   public TextFieldDecoratorCallback(TextFieldDecoratorModifierNode node, byte kind) {
      this.kind = kind;
      this.node = node;
   }
}
