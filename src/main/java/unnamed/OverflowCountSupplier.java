/*
 * Supplies a value from a flow-column overflow scope on demand. Kind 0 calls the scope class's
 * static b and any other kind calls a, passing the stored scope each time. Both fields are set
 * once in the constructor.
 */
package unnamed;

import androidx.compose.foundation.layout.FlowColumnOverflowScopeImpl;

public final class OverflowCountSupplier implements ContentSlot {
   public final byte kind;
   public final FlowColumnOverflowScopeImpl scope;

   @Override
   public final Object invoke() {
      switch (this.kind) {
         default:
            return FlowColumnOverflowScopeImpl.a(this.scope);
         case 0:
            return FlowColumnOverflowScopeImpl.b(this.scope);
      }
   }

   public OverflowCountSupplier(FlowColumnOverflowScopeImpl scope, byte kind) {
      super();
      this.kind = kind;
      this.scope = scope;
   }
}
