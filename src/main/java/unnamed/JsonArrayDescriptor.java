/*
 * A serial descriptor for a JSON array. It names itself kotlinx.serialization.json.JsonArray,
 * reports the LIST kind and is never nullable or inline. It hands element lookups to a list
 * descriptor built over the JsonElement serializer's descriptor.
 */
package unnamed;

import java.util.List;

public final class JsonArrayDescriptor implements SerialDescriptor {
    public static final JsonArrayDescriptor INSTANCE = new JsonArrayDescriptor();
    public static final String SERIAL_NAME;
    public final ListElementDescriptor delegate;

    static {
        SERIAL_NAME = "kotlinx.serialization.json.JsonArray";
    }

    public JsonArrayDescriptor() {
        JsonElementSerializer serializer = JsonElementSerializer.INSTANCE;
        // The delegate is built at construction, so creating INSTANCE reads the
        // JsonElementSerializer descriptor during class initialization.
        this.delegate = new ListElementDescriptor(serializer.getDescriptor(), (byte) 1);
    }

    @Override
    public final boolean isNullable() {
        return false;
    }

    @Override
    public final int getElementIndex(String name) {
        return delegate.getElementIndex(name);
    }

    @Override
    public final int getElementsCount() {
        // Always 1, the single element slot of a list. getElementName turns any index into its
        // decimal string, so 3 gives "3".
        return 1;
    }

    @Override
    public final String getElementName(int index) {
        return String.valueOf(index);
    }

    @Override
    public final List getElementAnnotations(int index) {
        // The delegate is still called with the index, so any exception it raises for that index
        // propagates; its result is discarded and an empty list is returned.
        delegate.getElementAnnotations(index);
        return EmptyList.INSTANCE;
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int index) {
        return delegate.getElementDescriptor(index);
    }

    @Override
    public final List getAnnotations() {
        return EmptyList.INSTANCE;
    }

    @Override
    public final ParameterHandler getKind() {
        return StructureKinds.LIST;
    }

    @Override
    public final String getSerialName() {
        return SERIAL_NAME;
    }

    @Override
    public final boolean isElementOptional(int index) {
        // As with the annotations, the delegate call can only throw, and its answer is replaced by
        // false.
        delegate.isElementOptional(index);
        return false;
    }

    @Override
    public final boolean isInline() {
        return false;
    }
}
