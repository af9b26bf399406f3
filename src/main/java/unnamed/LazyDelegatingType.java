/*
 * Type expression whose real type is made on first use by a factory and then read back on each
 * later call; every type query forwards to that delegate. substitute builds a new lazy wrapper, so
 * the new attributes are applied only when that wrapper is first read. getSimpleType unwraps
 * nested lazy wrappers until a concrete type is reached.
 */
package unnamed;

import java.util.List;

public final class LazyDelegatingType extends Expression {
    public final LazyValue lazyDelegate;
    public final DescriptorOwner source;
    public final ZeroArgFunction factory;

    public LazyDelegatingType(DescriptorOwner source, ZeroArgFunction factory) {
        this.source = source;
        this.factory = factory;
        // The factory is wrapped in lazy storage tied to source, and getDelegate reads the value
        // through it.
        this.lazyDelegate = new StorageLazyValue(source, factory);
    }

    public final Expression getDelegate() {
        return (Expression) this.lazyDelegate.invoke();
    }

    @Override
    public final ClassifierHandle getClassDescriptor() {
        return getDelegate().getClassDescriptor();
    }

    @Override
    public final List getParameters() {
        return getDelegate().getParameters();
    }

    @Override
    public final TypeAttributes getSupertypes() {
        return getDelegate().getSupertypes();
    }

    @Override
    public final TypeScope getMemberScope() {
        return getDelegate().getMemberScope();
    }

    @Override
    public final boolean isNullable() {
        return getDelegate().isNullable();
    }

    @Override
    public final Expression substitute(AttributeSet newAttributes) {
        // The supplier captures the new attributes and this wrapper, and the new wrapper reuses
        // this one's source.
        SharedLambda supplier = new SharedLambda(newAttributes, this, (byte) 23);
        return new LazyDelegatingType(this.source, supplier);
    }

    @Override
    public final AbstractKotlinType getSimpleType() {
        Expression delegate = getDelegate();
        // A delegate that is itself lazy is unwrapped again, so lazy to lazy to simple returns the
        // simple type; the cast fails if the chain does not end in an AbstractKotlinType.
        while (delegate instanceof LazyDelegatingType) {
            delegate = ((LazyDelegatingType) delegate).getDelegate();
        }
        return (AbstractKotlinType) delegate;
    }

    @Override
    public final String toString() {
        // isComputed is checked first so that printing an unread wrapper never runs the factory.
        if (!this.lazyDelegate.isComputed()) {
            return "<Not computed yet>";
        }
        return getDelegate().toString();
    }
}
