/*
 * Script value whose getInstance ignores its scope and arguments and returns a fixed result chosen
 * by the kind byte.
 */
package unnamed;

import java.util.List;

public final class ConstantFunction extends ValueBase {
   public final byte paligroupValue;

   @Override
   public ScriptValue getInstance(ViewModelScope scope, List args) {
      // Kinds 1 and 2 return this object and 3 returns a zero number. Kind 0 and every other value
      // return EMPTY.
      switch(this.paligroupValue) {
      case 0:
         return ScriptValue.EMPTY;
      case 1:
      case 2:
         return this;
      case 3:
         return new NumberValue(0.0D);
      default:
         return ScriptValue.EMPTY;
      }
   }

   public ConstantFunction(String name, byte kind) {
      super(name);
      this.paligroupValue = kind;
   }
}
