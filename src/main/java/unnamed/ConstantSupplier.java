/*
 * A supplier that returns the one object given at construction, with value-based equals and
 * hashCode and a toString in the Suppliers.ofInstance(...) form.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier implements Serializable, SupplierBase {
    public final Object instance;

    public ConstantSupplier(Object obj) {
        this.instance = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConstantSupplier)) {
            return false;
        }
        Object obj2 = ((ConstantSupplier) obj).instance;
        Object obj3 = this.instance;
        // Two suppliers are equal when they hold the same object or objects that are equal to each
        // other.
        return obj3 == obj2 || obj3.equals(obj2);
    }

    @Override
    public final int hashCode() {
        // Hashing a one-element array makes the hash follow the held object's own hash, which
        // matches equals.
        return Arrays.hashCode(new Object[]{this.instance});
    }

    @Override
    public final String toString() {
        return LayoutUtils.join("Suppliers.ofInstance(", this.instance.toString(), ")");
    }

    @Override
    public final Object zza() {
        return this.instance;
    }
}
