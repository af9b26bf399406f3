/*
 * Tests a string against the source's names and returns true only when the string is absent. Both
 * kinds behave the same, and the names are fetched on each call, so later changes count.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class NotContainsPredicate extends AbstractLambda implements Function1 {
    public final byte kind;
    public final NameRegistry source;

    public NotContainsPredicate(NameRegistry nameRegistry, byte b) {
        super(1);
        this.kind = b;
        this.source = nameRegistry;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.kind != 0) {
            String str = (String) obj;
            return Boolean.valueOf(!this.source.getNames().contains(str));
        }
        String str2 = (String) obj;
        return Boolean.valueOf(!this.source.getNames().contains(str2));
    }
}
