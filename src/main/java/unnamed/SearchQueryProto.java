/*
 * Lite protobuf message with a query string, an addonId string and a DetailsMessage field, tracked
 * by bitField0_. Its shared DEFAULT_INSTANCE is registered with GeneratedMessageLite when the
 * class loads, and invokeMethod hands out new instances, builders, the default instance and a
 * lazily made parser.
 */
package unnamed;

public final class SearchQueryProto extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private int bitField0_;
    private DetailsMessage details_;
    private static volatile ProtoParser PARSER = null;
    /**
     * Declared after PARSER but before the static block, so it already exists when
     * registerDefaultInstance runs.
     */
    private static final SearchQueryProto DEFAULT_INSTANCE = new SearchQueryProto();
    private String query_ = "";
    private String addonId_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(SearchQueryProto.class, DEFAULT_INSTANCE);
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
                Object[] objects = {"", "", "", ""};
                SearchQueryProto searchQueryProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(searchQueryProto, "", objects);
            case 3:
                return new SearchQueryProto();
            case 4:
                return new ProtoBuilderV2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                ProtoParser protoParser = PARSER;
                // Double-checked creation: PARSER is volatile, and the second read inside the
                // class lock stops two threads from each creating a parser.
                if (protoParser == null) {
                    synchronized (SearchQueryProto.class) {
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
}
