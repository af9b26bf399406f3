/*
 * A protobuf-lite style message carrying a count, a URI and three other string fields; only
 * getCount and getUri read them here. The runtime asks dynamicMethod for message services by
 * number. It receives a marker byte, a layout description, a fresh instance, a builder, the shared
 * default instance or the shared parser, which is built lazily.
 */
package unnamed;

public final class ConfigMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    /**
     * Declared volatile so that a parser published inside the lock is seen fully built by threads
     * that read it without locking.
     */
    private static volatile ProtoParser PARSER;
    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private int bitField0;
    private int count;
    private String firstValue = "";
    private String secondValue = "";
    private String thirdValue = "";
    private String uri = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // Shifts the request to a zero-based index: methodToInvoke 5 gives index 4 and returns a
        // new builder, while 1 gives index 0 and returns the byte 1.
        int index = methodToInvoke - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            if (index != 6) {
                                // Index 1 and any index outside 0 to 6 end here; throw null raises
                                // a NullPointerException.
                                throw null;
                            }
                            // Lazily creates the shared parser with double-checked locking.
                            ProtoParser parser = ConfigMessage.PARSER;
                            if (parser == null) {
                                ProtoParser parser1;
                                synchronized (ConfigMessage.class) {
                                    // Read again under the lock, so two threads that both saw null
                                    // still create only one parser.
                                    parser1 = ConfigMessage.PARSER;
                                    if (parser1 == null) {
                                        parser1 = new LazyProtoParser(ConfigMessage.DEFAULT_INSTANCE);
                                        ConfigMessage.PARSER = parser1;
                                    }
                                }
                                return parser1;
                            }
                            return parser;
                        }
                        return ConfigMessage.DEFAULT_INSTANCE;
                    }
                    return new ProtoBuilderV2(ConfigMessage.DEFAULT_INSTANCE);
                }
                return new ConfigMessage();
            }
            Object[] fields = {"", "", "", "", "", ""};
            ConfigMessage defaultInstance = ConfigMessage.DEFAULT_INSTANCE;
            return new RawMessageInfo(defaultInstance,
                    "",
                    fields);
        }
        return (byte) 1;
    }

    public final int getCount() {
        return count;
    }

    public final String getUri() {
        return uri;
    }
}
