/*
 * A stateless singleton whose createGraph passes the scope and ProviderKeys.DEFAULT to b94.M and
 * returns the result.
 */
package unnamed;

public final class ProviderFactory implements GraphFactory {
    public static final ProviderFactory INSTANCE = new ProviderFactory();

    @Override // unnamed.GraphFactory
    public final ProviderGraph createGraph(ExpressionContext scope) {
        return b94.M(scope, ProviderKeys.DEFAULT);
    }
}
