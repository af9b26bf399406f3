/*
 * Message type built on LiteMessage, holding name_ and value_ strings that start empty and a bit
 * field. The static block builds the one default instance and registers it before any other use.
 * dispatch then returns that instance, a new empty instance, a builder, layout data or the shared
 * parser, depending on the operation code.
 */
package unnamed;

public final class NameValueMessage extends LiteMessage implements LiteMessageContract {
    private static final NameValueMessage DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private int bitField;
    private String name_ = "";
    private String value_ = "";

    static {
        NameValueMessage defaultInstance = new NameValueMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefault(NameValueMessage.class, defaultInstance);
    }

    public final String getName() {
        return name_;
    }

    // Operation codes: 1 = initialized flag, 3 = schema info, 4 = new instance, 5 = builder, 6 = default instance, 7 = parser
    @Override
    public final Object dispatch(int i) {
        // Codes start at 1, so subtracting 1 maps code 7 to operation 6. Code 2, and any code
        // outside the listed ones, reaches throw null, which raises a NullPointerException.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation == 2) {
            return new MessageLayout(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        if (operation == 3) {
            return new NameValueMessage();
        }
        if (operation == 4) {
            return new ProtoBuilderV2(DEFAULT_INSTANCE);
        }
        if (operation == 5) {
            return DEFAULT_INSTANCE;
        }
        if (operation == 6) {
            // Double-checked locking. The volatile read skips the lock once PARSER is set, and the
            // second read inside the lock stops two racing threads from each installing a parser.
            ProtoParser parser = PARSER;
            if (parser != null) {
                return parser;
            }
            synchronized (NameValueMessage.class) {
                ProtoParser current = PARSER;
                parser = current;
                if (current == null) {
                    ProtoParser created = new LazyProtoParser(DEFAULT_INSTANCE);
                    PARSER = created;
                    parser = created;
                }
            }
            return parser;
        }
        throw null;
    }
}
