/*
 * Represents a constant that failed to evaluate. It carries an error message and resolves to an
 * error type built from that message, while any request for its value throws.
 */
package unnamed;

public final class ConstantValueError extends BaseConstant {
    public final String message;

    public ConstantValueError(String message) {
        super(UnitValue.instance);
        this.message = message;
    }

    @Override
    public final ResolvedType resolveType(ModuleContext module) {
        // The message is passed as the only entry of the error's argument array.
        return ErrorTypes.create(ErrorKind.ERROR_CONSTANT_VALUE, new String[]{this.message});
    }

    @Override
    public final Object getValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        return this.message;
    }
}
