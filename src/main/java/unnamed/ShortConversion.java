/*
 * Constant expression wrapping a short. Its type is the built-in primitive short type, and its
 * text form is the number followed by .toShort().
 */
package unnamed;

public final class ShortConversion extends ConstantExpression {
    public ShortConversion(short s) {
        super(s);
    }

    @Override
    public final Expression getType(ExpressionContext expressionContext) {
        BuiltInTypes builtIns = expressionContext.getBuiltIns();
        builtIns.getClass();
        SimpleTypeRef type = builtIns.getPrimitiveType(PrimitiveKind.SHORT);
        // A missing primitive type is passed to reportNull with 58, and then throw null raises
        // NullPointerException.
        if (type == null) {
            BuiltInTypes.reportNull(58);
            throw null;
        }
        return type;
    }

    @Override
    public final String toString() {
        // Example: a value of -5 prints as -5.toShort().
        return ((Number) this.value).intValue() + ".toShort()";
    }
}
