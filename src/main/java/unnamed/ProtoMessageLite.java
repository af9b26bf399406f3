/*
 * Lite protobuf message with two int fields, type and value, whose presence is recorded in
 * bitField0 bits 1 and 2. The shared default instance is registered when the class initializes and
 * backs newBuilder and dynamicMethod.
 */
package unnamed;

public final class ProtoMessageLite extends ProtoMessageBase implements ProtoDispatchable {
    private int bitField0;
    private int type;
    private int value;
    private static final ProtoMessageLite DEFAULT_INSTANCE = new ProtoMessageLite();

    static {
        ProtoMessageBase.registerDefaultInstance(ProtoMessageLite.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessageLiteBuilder newBuilder() {
        return (ProtoMessageLiteBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method, ProtoMessageBase prototype) {
        // The method number is shifted down by one, and ordinals 0, 2, 3, 4 and 5 return in turn a
        // byte 1, the message info, a new instance, a builder and the default instance. Any other
        // value reaches throw null, which throws a NullPointerException.
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return new ProtoRawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", TypeVerifier.INSTANCE, ""});
        }
        if (ordinal == 3) {
            return new ProtoMessageLite();
        }
        if (ordinal == 4) {
            return new ProtoMessageLiteBuilder(DEFAULT_INSTANCE);
        }
        if (ordinal == 5) {
            return DEFAULT_INSTANCE;
        }
        throw null;
    }

    public final void setType(int kind) {
        // Stores one less than the argument, so setType(3) keeps 2.
        this.type = kind - 1;
        this.bitField0 = 1 | this.bitField0;
    }

    public final void setValue(int value) {
        this.bitField0 |= 2;
        this.value = value;
    }
}
