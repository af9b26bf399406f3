/*
 * Base class whose defaults are all no-ops. isLiteral and isDeterministic return false, transform
 * and replaceAt return their input unchanged, and findReference returns null.
 */
package unnamed;

public abstract class TransformerBase {
    /**
     * Shared EmptyExpression. isEmptyInstance tests the class, not identity with this instance.
     */
    public static final EmptyExpression EMPTY_INSTANCE = new EmptyExpression();

    public boolean isLiteral() {
        return false;
    }

    public boolean isDeterministic() {
        return false;
    }

    public Visitable transform(Visitable visitable) {
        return visitable;
    }

    public Reference findReference(Expression expression) {
        return null;
    }

    public boolean isEmptyInstance() {
        return this instanceof EmptyExpression;
    }

    public Expression replaceAt(int index, Expression expression) {
        return expression;
    }
}
