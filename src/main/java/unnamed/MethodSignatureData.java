/*
 * Value holder for a method's return type, value parameters, type parameters and errors, with
 * equality and hashing over all four. toString also prints receiverType and
 * hasStableParameterNames as fixed values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MethodSignatureData {
    public final Expression returnType;
    public final List valueParameters;
    public final ArrayList typeParameters;
    public final List errors;

    public MethodSignatureData(Expression returnType, List valueParameters, ArrayList typeParameters, List errors) {
        this.returnType = returnType;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.errors = errors;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodSignatureData)) {
            return false;
        }
        MethodSignatureData other = (MethodSignatureData) obj;
        // The four fields are compared with equals in declaration order, and only another
        // MethodSignatureData can be equal.
        return this.returnType.equals(other.returnType) && this.valueParameters.equals(other.valueParameters) && this.typeParameters.equals(other.typeParameters) && this.errors.equals(other.errors);
    }

    @Override
    public final int hashCode() {
        // 961 is 31 × 31, which folds in one extra 31-step with a zero term. That matches the
        // receiverType that toString always prints as null.
        int hash = this.returnType.hashCode() * 961;
        int combined = HashCodes.combine(this.valueParameters, hash, 31);
        // 1237 is the hash of the always-false hasStableParameterNames flag
        int withFlag = ((this.typeParameters.hashCode() + combined) * 31 + 1237) * 31;
        return this.errors.hashCode() + withFlag;
    }

    @Override
    public final String toString() {
        return "MethodSignatureData(returnType=" + this.returnType + ", receiverType=null, valueParameters=" + this.valueParameters + ", typeParameters=" + this.typeParameters + ", hasStableParameterNames=false, errors=" + this.errors + ')';
    }
}
