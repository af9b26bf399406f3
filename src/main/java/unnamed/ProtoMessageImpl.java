/*
 * Protocol-buffer style message holding a payload and two int fields. The static initializer
 * creates and registers one default instance before any dispatch call can read it. The dispatch
 * method then returns that instance directly, wraps it in a factory, or describes it.
 */
package unnamed;

public final class ProtoMessageImpl extends ProtoMessageBase implements ProtoDispatchable {
    private static final ProtoMessageImpl defaultInstance;
    private int bitField0_;
    private ProtoPayload payload_;
    private int offset_;
    private int size_;

    static {
        ProtoMessageImpl protoMessageImpl = new ProtoMessageImpl();
        defaultInstance = protoMessageImpl;
        registerDefaultInstance(ProtoMessageImpl.class, protoMessageImpl);
    }

    @Override
    public final Object dispatch(int operation, ProtoMessageBase argument) {
        // The operation code is one-based. After subtracting one, 1 returns the byte 1, 3 the
        // message info, 4 a fresh instance, 5 a factory over the default instance and 6 the
        // default instance itself. The codes 2 and 7, and any other value, reach throw null, which
        // raises NullPointerException.
        int index = operation - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            throw null;
                        }
                        return defaultInstance;
                    }
                    return new ProtoDefaultFactory(defaultInstance);
                }
                return new ProtoMessageImpl();
            }
            Object[] objects = {"", "", "", EnumVerifiers.offsetVerifier, "", EnumVerifiers.sizeVerifier};
            return new ProtoRawMessageInfo(defaultInstance, "", objects);
        }
        return (byte) 1;
    }
}
