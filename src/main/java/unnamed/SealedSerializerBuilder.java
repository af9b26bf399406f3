/*
 * Function1 that fills in a DescriptorBuilder for a sealed serializer owner and returns Unit. Kind
 * 0 builds the outer layout: a type element described by the string serializer and a value
 * element. The value element's own descriptor is built by a nested builder of kind 1, which adds
 * one element per subclass name in serializersByName.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class SealedSerializerBuilder implements Function1 {
    public final byte kind;
    public final SealedSerializerOwner owner;

    public SealedSerializerBuilder(SealedSerializerOwner owner, byte b) {
        this.kind = b;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        DescriptorBuilder descriptorBuilder = (DescriptorBuilder) obj;
        SealedSerializerOwner owner = this.owner;
        switch (this.kind) {
            case 0:
                DescriptorBuilder.element(descriptorBuilder, "type", StringSerializer.descriptor, 12);
                // The nested descriptor is named from the base class, so a base class named Shape
                // gives kotlinx.serialization.Sealed<Shape>, with kind SEALED.
                DescriptorBuilder.element(descriptorBuilder, "value", DataStoreKt.buildSerialDescriptor("kotlinx.serialization.Sealed<" + owner.baseClass.getSimpleName() + ">", PolymorphicKind.SEALED, new SerialDescriptor[0], new SealedSerializerBuilder(owner, (byte) 1)), 12);
                descriptorBuilder.annotations = owner.annotations;
                return unit;
            default:
                // Element names and order come from iterating serializersByName; each element
                // takes its serializer's descriptor.
                for (Map.Entry entry : (Set<Map.Entry>) owner.serializersByName.entrySet()) {
                    DescriptorBuilder.element(descriptorBuilder, (String) entry.getKey(), ((KSerializer) entry.getValue()).getDescriptor(), 12);
                }
                return unit;
        }
    }
}
