/*
 * Protobuf-lite message with a mode field that defaults to 1 and a list of ProtoRecord2 items. Its
 * default instance is registered when the class loads. dynamicMethod answers the runtime's
 * requests by number: initialization status, message info, new instances, builders, the default
 * instance and a lazily created parser.
 */
package unnamed;

public final class ProtoMessage5 extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ProtoMessage5 DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private int bitField0;
    private int mode = 1;
    private ProtoList items = CreateEntityFieldCommentAction.EMPTY;

    static {
        ProtoMessage5 langParser3 = new ProtoMessage5();
        DEFAULT_INSTANCE = langParser3;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage5.class, langParser3);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The switch uses i minus 1. A shifted value of 1, or any value outside 0 and 2 to 6, ends
        // in throw null, which raises a NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ProtoFieldType.MODE_VERIFIER, "", ProtoRecord2.class});
            case 3:
                return new ProtoMessage5();
            case 4:
                return new ProtoBuilderV2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                if (i - 1 == 6) {
                    ProtoParser parser = PARSER;
                    // Double-checked locking on the volatile PARSER means at most one
                    // LazyProtoParser is created, even under concurrent first calls.
                    if (parser == null) {
                        synchronized (ProtoMessage5.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new LazyProtoParser(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                throw null;
        }
    }
}
