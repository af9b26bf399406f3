/*
 * Wraps one of three static handlers on a TextStringSimpleNode as a one-argument Kotlin function
 * that returns a boxed boolean. kind 1 passes an AnnotatedString, 2 an unboxed Boolean, and 0 or
 * any other kind a List.
 */
package unnamed;

import androidx.compose.foundation.text.modifiers.TextStringSimpleNode;
import androidx.compose.ui.text.AnnotatedString;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TextStringCallback implements Function1 {
   public final byte kind;
   public final TextStringSimpleNode node;

   @Override
   public final Object invoke(Object value) {
      // Case 2 unboxes the argument, so a null value throws NullPointerException.
      boolean result;
      switch (this.kind) {
         case 1:
            result = TextStringSimpleNode.d(this.node, (AnnotatedString)value);
            break;
         case 2:
            result = TextStringSimpleNode.a(this.node, ((Boolean)value).booleanValue());
            break;
         default:
            result = TextStringSimpleNode.e(this.node, (List)value);
      }

      return result;
   }

   public TextStringCallback(TextStringSimpleNode node, byte kind) {
      this.kind = kind;
      this.node = node;
   }
}
