/*
 * Zero-argument provider that computes values for a GeneratedSerialDescriptor, chosen by kind.
 * Kind 0 returns the generated serializer's child serializers, or EMPTY_SERIALIZERS when the
 * serializer or its result is null. Kind 1 collects the descriptors of its type parameter
 * serializers. Any other kind returns descriptorHashCode of the descriptor and its type parameter
 * descriptors.
 */
package unnamed;

import java.util.ArrayList;

public final class SerializerDescriptorsProvider implements ZeroArgFunction {
    public final byte kind;
    public final GeneratedSerialDescriptor descriptor;

    public SerializerDescriptorsProvider(GeneratedSerialDescriptor descriptor, byte b) {
        this.kind = b;
        this.descriptor = descriptor;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                GeneratedSerializer serializer = this.descriptor.generatedSerializer;
                if (serializer != null) {
                    KSerializer[] childSerializers = serializer.childSerializers();
                    if (childSerializers != null) {
                        return childSerializers;
                    }
                }
                return CollectionIterationHelper.EMPTY_SERIALIZERS;
            case 1:
                GeneratedSerializer typedSerializer = this.descriptor.generatedSerializer;
                // descriptors stays null when there is no serializer or no type parameter
                // serializers, and that null is what toDescriptorArray receives.
                ArrayList descriptors = null;
                if (typedSerializer != null) {
                    KSerializer[] typeParametersSerializers = typedSerializer.typeParametersSerializers();
                    if (typeParametersSerializers != null) {
                        descriptors = new ArrayList(typeParametersSerializers.length);
                        for (KSerializer typeSerializer : typeParametersSerializers) {
                            descriptors.add(typeSerializer.getDescriptor());
                        }
                    }
                }
                return DataStoreKt.toDescriptorArray(descriptors);
            default:
                // Reading typeParameterDescriptors through getValue means the hash uses the
                // descriptors the kind 1 provider can supply.
                return ParcelWriter.descriptorHashCode(this.descriptor, (SerialDescriptor[]) this.descriptor.typeParameterDescriptors.getValue());
        }
    }
}
