package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function type.
 *
 * @param <P> parameter type
 * @param <R> return type
 */
public interface TypedFunction<P, R> extends Function1<P, R> {
}
