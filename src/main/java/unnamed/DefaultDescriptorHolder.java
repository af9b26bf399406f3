/*
 * Supplies one shared descriptor of kind DEFAULT, built once when the class loads, and hands its
 * source to the base class.
 */
package unnamed;

public final class DefaultDescriptorHolder extends DescriptorHolderBase {
    public static final SerializerDescriptor DEFAULT_DESCRIPTOR;

    static {
        DEFAULT_DESCRIPTOR = new SerializerDescriptor(DescriptorKind.DEFAULT);
    }

    public DefaultDescriptorHolder(DescriptorSource source) {
        super(source);
    }
}
