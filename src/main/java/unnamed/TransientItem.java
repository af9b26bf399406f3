/*
 * A typed item whose text form is the prefix {Transient} : followed by its type.
 */
package unnamed;

public final class TransientItem extends TypedItem {
    @Override
    public final String toString() {
        return "{Transient} : " + getType();
    }

    public TransientItem(Expression expression, ItemContext context) {
        super(expression, context);
    }
}
