/*
 * Protocol-buffer lite style message with memory used, processor count, total memory and a
 * presence bit field. Its single default instance is created and registered with the base class
 * when the class loads.
 */
package unnamed;

public final class MetricSnapshot extends ProtoMessageBase implements ProtoDispatchable {

    private static final MetricSnapshot DEFAULT_INSTANCE;

    private double memoryUsedMb;

    private int availableProcessors;

    private int totalMemoryMb;

    private int bitField0_;

    static {
        MetricSnapshot instance = new MetricSnapshot();
        DEFAULT_INSTANCE = instance;
        ProtoMessageBase.registerDefault(MetricSnapshot.class, instance);
    }

    @Override
    public final Object dispatchMethod(int method, ProtoMessageBase arg) {
        // The method code is shifted down by one before matching. Code 1 returns 1, code 3 the raw
        // message info, code 4 a new empty message, code 5 a default factory and code 6 the shared
        // default instance. Code 2 and all other codes throw.
        return switch (method - 1) {
            case 0 -> (byte) 1;
            case 2 -> {
                Object[] args = {"", "", "", FieldVerifiers.typeVerifier, "", FieldVerifiers.stateVerifier};
                yield new ProtoRawMessageInfo(DEFAULT_INSTANCE, "", args);
            }
            case 3 -> new MetricSnapshot();
            case 4 -> new ProtoDefaultFactory(DEFAULT_INSTANCE);
            case 5 -> DEFAULT_INSTANCE;
            default -> throw null;
        };
    }
}
