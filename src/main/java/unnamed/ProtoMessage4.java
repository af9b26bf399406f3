/*
 * Protobuf-lite message with a text field and a one-of value that holds a long, boolean, double,
 * string or bytes. The one-of keeps a case number in valueCase_ and the boxed value in value_.
 * Each setter overwrites both fields, and each getter returns its value only while the case
 * matches, otherwise the type's default. A shared default instance is built in the static block
 * and backs builders, the schema and the lazily created parser.
 */
package unnamed;

public final class ProtoMessage4 extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ProtoMessage4 DEFAULT_INSTANCE;
    /**
     * Volatile so the double-checked creation in v publishes a fully built parser to other
     * threads.
     */
    private static volatile ProtoParser PARSER;
    /**
     * Bit 0 is set by setText; the one-of setters never touch it.
     */
    private int bitField;
    private String text_ = "";
    /**
     * 0 means unset; 1 to 5 name the stored type in setter order.
     */
    private int valueCase_ = 0;
    private Object value_;

    static {
        ProtoMessage4 oneofCaseMessage4 = new ProtoMessage4();
        DEFAULT_INSTANCE = oneofCaseMessage4;
        GeneratedMessageLite.r(ProtoMessage4.class, oneofCaseMessage4);
    }

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.n();
    }

    public static ProtoMessage4 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final String getText() {
        return this.text_;
    }

    public final long getLongValue() {
        // The case is checked first. After setLongValue(5) then setStringValue("a"), the case is
        // 4, so this returns 0 rather than 5.
        return this.valueCase_ == 1 ? (Long) this.value_ : 0L;
    }

    public final boolean getBoolValue() {
        return this.valueCase_ == 2 ? (Boolean) this.value_ : false;
    }

    public final double getDoubleValue() {
        return this.valueCase_ == 3 ? (Double) this.value_ : 0.0d;
    }

    public final String getStringValue() {
        return this.valueCase_ == 4 ? (String) this.value_ : "";
    }

    public final ByteStringCore getBytesValue() {
        return this.valueCase_ == 5 ? (ByteStringCore) this.value_ : ByteStringCore.EMPTY;
    }

    public final void setText(String str) {
        // getClass() throws NullPointerException on null before any field changes.
        str.getClass();
        this.bitField |= 1;
        this.text_ = str;
    }

    public final void setLongValue(long j) {
        this.valueCase_ = 1;
        this.value_ = j;
    }

    public final void setBoolValue(boolean z) {
        this.valueCase_ = 2;
        this.value_ = z;
    }

    public final void setDoubleValue(double d) {
        this.valueCase_ = 3;
        this.value_ = d;
    }

    public final void setStringValue(String str) {
        str.getClass();
        this.valueCase_ = 4;
        this.value_ = str;
    }

    public final void setBytesValue(ByteSource byteSource) {
        byteSource.getClass();
        this.valueCase_ = 5;
        this.value_ = byteSource;
    }

    // Maps the stored case to the value-case number; an unset value reports 6.
    public final int getValueCase() {
        // Stored cases 1 to 5 map to themselves; any stored value outside 0 to 5 yields 0.
        switch (this.valueCase_) {
            case 0:
                return 6;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return 0;
        }
    }

    // Protobuf-lite dispatch: the argument selects which operation to perform.
    @Override
    public final Object v(int i) {
        // The argument is shifted down by one, so v(1) returns 1 and v(7) returns the parser. v(2)
        // and unknown values throw a NullPointerException via throw null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new ProtoMessage4();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the unlocked read skips the monitor once the parser is
                // set, and the second read inside the lock stops two threads from each creating a
                // parser.
                ProtoParser defaultInstanceBasedParser = PARSER;
                if (defaultInstanceBasedParser == null) {
                    synchronized (ProtoMessage4.class) {
                        defaultInstanceBasedParser = PARSER;
                        if (defaultInstanceBasedParser == null) {
                            defaultInstanceBasedParser = new LazyProtoParser(DEFAULT_INSTANCE);
                            PARSER = defaultInstanceBasedParser;
                        }
                    }
                }
                return defaultInstanceBasedParser;
        }
    }
}
