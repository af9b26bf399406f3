/*
 * Defines a protobuf-lite message holding a bit field, five ints and two booleans, with one shared
 * default instance created and registered when the class loads. Every answer from dispatch either
 * reuses that instance or builds around it.
 */
package unnamed;

// Protobuf-lite message; dispatch answers the runtime's method requests
// (initialization check, message info, new instance, builder, default instance).
public final class ProtoDefaultMessage extends ProtoMessageBase implements ProtoDispatchable {
    private static final ProtoDefaultMessage DEFAULT_INSTANCE = new ProtoDefaultMessage();

    private int bitField;
    private int value1;
    private int value2;
    private int value3;
    private boolean flag1;
    private int value4;
    private int value5;
    private boolean flag2;

    static {
        // Registration ties the class to its default instance so the runtime can find it before
        // any message is built.
        ProtoMessageBase.registerDefaultInstance(
                ProtoDefaultMessage.class, DEFAULT_INSTANCE
        );
    }

    @Override
    public final Object dispatch(int operation, ProtoMessageBase arg) {
        // Operation codes start at 1, so code 1 maps to case 0 and codes 3 to 6 to cases 2 to 5;
        // code 2 and any other value reach throw null, which raises NullPointerException.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = {
                        "", "",
                        ProtoEnumVerifiers.FIRST_VERIFIER, "", ProtoEnumVerifiers.SECOND_VERIFIER,
                        "", ProtoEnumVerifiers.THIRD_VERIFIER, "",
                        "", "", ""
                };
                ProtoDefaultMessage defaultInstance = DEFAULT_INSTANCE;
                String info = "";
                return new ProtoRawMessageInfo(
                        defaultInstance, info, fields
                );
            case 3:
                return new ProtoDefaultMessage();
            case 4:
                return new ProtoDefaultFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
