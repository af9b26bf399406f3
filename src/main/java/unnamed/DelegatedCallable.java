/*
 * Acts as an accessor that returns its property for both getProperty and getCallable. invoke
 * forwards each two-argument call to the accessor that the property builds lazily.
 */
package unnamed;

public final class DelegatedCallable extends AccessorBase implements MutableCallable.Accessor {
    public final PropertyImplementation property;

    public DelegatedCallable(final PropertyImplementation property) {
        this.property = property;
    }

    @Override
    public final PropertyHolder getProperty() {
        return this.property;
    }

    @Override
    public final CallableDescriptor getCallable() {
        return this.property;
    }
    
    @Override
    public final Object invoke(final Object o, final Object o2) {
        // The lazy value must itself be a DelegatedCallable, or the cast throws.
        return ((DelegatedCallable)this.property.accessorLazy.getValue()).call(o, o2);
    }
}
