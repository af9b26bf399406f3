/*
 * Adapts a MutableProperty to PropertySetter.Handler. Both getters hand back the same wrapped
 * property, and invoke writes the value onto the receiver and returns VoidResult.INSTANCE.
 */
package unnamed;

public final class MutablePropertyAdapter extends PropertyAccessorBase implements PropertySetter.Handler {
    public final MutableProperty property;

    public MutablePropertyAdapter(MutableProperty mutableProperty) {
        this.property = mutableProperty;
    }

    @Override
    public final PropertyTarget getProperty() {
        return this.property;
    }

    @Override
    public final SettableTarget getSetter() {
        return this.property;
    }

    @Override
    public final Object invoke(Object receiver, Object value) {
        this.property.set(receiver, value);
        return VoidResult.INSTANCE;
    }
}
