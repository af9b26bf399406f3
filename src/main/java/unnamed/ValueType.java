/*
 * Value kinds, each carrying its zero-like default. ENUM and MESSAGE carry null, so callers must
 * handle a missing default.
 */
package unnamed;

import java.io.Serializable;

public enum ValueType {
    INT(0),
    LONG(0L),
    FLOAT(Float.valueOf(0.0f)),
    DOUBLE(Double.valueOf(0.0d)),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ImmutableBytes.EMPTY),
    ENUM(null),
    MESSAGE(null);

    public final Serializable defaultValue;

    ValueType(Serializable serializable) {
        this.defaultValue = serializable;
    }
}
