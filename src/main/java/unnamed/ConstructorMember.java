/*
 * Wraps a reflected constructor and describes its signature by passing its parameter types, the
 * prefix "<init>(" and JoinConstants.TYPE_FORMATTER to ArrayJoiner.joinToString, returning that
 * result.
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class ConstructorMember extends MemberDescriptor {
    public final Constructor constructor;

    public ConstructorMember(Constructor constructor) {
        this.constructor = constructor;
    }

    @Override // unnamed.MemberDescriptor
    public final String describeSignature() {
        Constructor constructor = this.constructor;
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        return ArrayJoiner.joinToString(parameterTypes, "", "<init>(", "", JoinConstants.TYPE_FORMATTER, 24);
    }
}
