package unnamed;

public final class ProtoMessage extends ProtoMessageBase implements ProtoDispatchable {

    private static final ProtoMessage defaultInstance = new ProtoMessage();
	private int code;
	private int bitField;
    private int status;

    static {
        ProtoMessageBase.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    @Override
    public final Object dispatchMethod(final int n, final ProtoMessageBase protoMessageBase) {
        switch (n - 1) {
            default: {
                throw null;
            }
            case 0: {
                return (byte)1;
            }
            case 2: {
                return new ProtoRawMessageInfo((ProtoMessageBase)ProtoMessage.defaultInstance, "", new Object[] { "", "", "" });
            }
            case 4: {
                return new ComposeBridgeWrapper((ProtoMessageBase)ProtoMessage.defaultInstance);
            }
            case 3: {
                return new ProtoMessage();
            }
            case 5: {
                return ProtoMessage.defaultInstance;
            }
        }
    }
}
