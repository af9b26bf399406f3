/*
 * A message type whose single default instance is registered with the base class when the class
 * loads. dispatchMethod answers numbered requests with a byte flag, schema info built over that
 * default instance, a wrapper around it, a fresh instance, or the default instance itself.
 */
package unnamed;

public final class ProtoStatusMessage extends ProtoMessageBase implements ProtoDispatchable {

    private static final ProtoStatusMessage defaultInstance = new ProtoStatusMessage();
	private int code;
	private int bitField;
    private int status;

    static {
        ProtoMessageBase.registerDefaultInstance(ProtoStatusMessage.class, defaultInstance);
    }

    @Override
    public final Object dispatchMethod(final int n, final ProtoMessageBase protoMessageBase) {
        // The request number is shifted down by one: n=1 gives 1, n=3 the schema info, n=4 a new
        // instance, n=5 the wrapper and n=6 the default instance; any other n, such as 2, throws.
        switch (n - 1) {
            default: {
                throw null;
            }
            case 0: {
                return (byte)1;
            }
            case 2: {
                return new ProtoRawMessageInfo((ProtoMessageBase)ProtoStatusMessage.defaultInstance, "", new Object[] { "", "", "" });
            }
            case 4: {
                return new ComposeBridgeWrapper((ProtoMessageBase)ProtoStatusMessage.defaultInstance);
            }
            case 3: {
                return new ProtoStatusMessage();
            }
            case 5: {
                return ProtoStatusMessage.defaultInstance;
            }
        }
    }
}
