/*
 * Lite protobuf message with an int index and a long offset, each with a presence bit in
 * bitField0_ (1 for index, 2 for offset). Setters set the bit and the value, the has methods test
 * the bit, and getters return the value whether or not it was set; invokeMethod supplies
 * instances, builders, the default instance and a lazily made parser.
 */
package unnamed;

public final class SeekPositionProto extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static volatile ProtoParser PARSER;
    private static final SeekPositionProto DEFAULT_INSTANCE = new SeekPositionProto();
    private int bitField0_;
    private int index_;
    private long offset_;

    static {
        GeneratedMessageLite.registerDefaultInstance(SeekPositionProto.class, DEFAULT_INSTANCE);
    }

    public static SeekPositionBuilder newBuilder() {
        // The cast expects createBuilder to yield a SeekPositionBuilder, which is the type
        // invokeMethod's builder branch creates.
        return (SeekPositionBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final void setIndex(int i) {
        // OR-ing keeps the other bit, so setIndex(5) after setOffset(9) leaves bitField0_ at 3 and
        // both has methods true.
        this.bitField0_ |= 1;
        this.index_ = i;
    }

    public final void setOffset(long j) {
        this.bitField0_ |= 2;
        this.offset_ = j;
    }

    // Dispatches the generated-message operations by their ordinal
    @Override
    public final Object invokeMethod(int i) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] objects = {"", "", ""};
                SeekPositionProto seekPositionProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(seekPositionProto, "", objects);
            case 3:
                return new SeekPositionProto();
            case 4:
                return new SeekPositionBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                ProtoParser protoParser = PARSER;
                if (protoParser == null) {
                    synchronized (SeekPositionProto.class) {
                        protoParser = PARSER;
                        if (protoParser == null) {
                            protoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                            PARSER = protoParser;
                        }
                    }
                }
                return protoParser;
        }
    }

    public final boolean hasIndex() {
        return (this.bitField0_ & 1) != 0;
    }

    public final int getIndex() {
        // Returns 0 for an unset index, so check hasIndex to tell an unset index from an explicit
        // 0.
        return this.index_;
    }

    public final boolean hasOffset() {
        return (this.bitField0_ & 2) != 0;
    }

    public final long getOffset() {
        return this.offset_;
    }
}
