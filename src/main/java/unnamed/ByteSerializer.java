/*
 * Serializes byte values through the primitive encoder and decoder byte calls, exposing one shared
 * instance and one descriptor named kotlin.Byte with the BYTE kind.
 */
package unnamed;

public final class ByteSerializer implements KSerializer {
    public static final ByteSerializer INSTANCE = new ByteSerializer();
    public static final PrimitiveSerialDescriptor descriptor;

    static {
        descriptor = new PrimitiveSerialDescriptor("kotlin.Byte", PrimitiveKind.BYTE);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        return decoder.decodeByte();
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Any Number is accepted and narrowed, so 300 is written as 44; a non-Number throws
        // ClassCastException.
        encoder.encodeByte(((Number) obj).byteValue());
    }
}
