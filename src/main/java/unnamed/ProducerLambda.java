/*
 * Wraps a producer as a one-argument function, with kind 0 calling its main produce method and
 * other kinds calling the alternate one.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ProducerLambda extends AbstractLambda implements Function1 {
    public final byte kind;
    public final Producer owner;

    public ProducerLambda(Producer owner, byte kind) {
        // Declares an arity of 1 to the lambda base.
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                return this.owner.produce((ProducerInput) input);
            default:
                return this.owner.produceAlternate((ProducerInput) input);
        }
    }
}
