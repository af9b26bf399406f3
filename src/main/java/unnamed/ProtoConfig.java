/*
 * A protobuf-lite message with three enum-like fields (kind, mode and type) stored as raw ints,
 * plus a bitmask recording which of them were set. Setters store the caller's 1-based value (kind
 * and type as value minus one, mode through ModeCodec) and set presence bit 1, 2 or 4. Getters map
 * the stored value back and return 1 when it is unknown. One default instance, registered in the
 * static initializer, backs the builders and the lazily created parser returned from
 * dynamicMethod.
 */
package unnamed;

public final class ProtoConfig extends LiteMessage implements ProtoMessageView {
    /**
     * A shared default message. newBuilder, getDefaultInstance, the builder and the parser all
     * start from it.
     */
    private static final ProtoConfig DEFAULT_INSTANCE;
    /**
     * Volatile, so a parser assigned under the lock by one thread is visible to other threads that
     * read it without the lock.
     */
    private static volatile ProtoParser PARSER;
    private int kindValue;
    private int modeValue;
    /**
     * Bit 1 marks kind, bit 2 mode and bit 4 type. Setters only set bits and never clear them.
     */
    private int presenceBits;
    private int typeValue;

    static {
        ProtoConfig defaultInstance = new ProtoConfig();
        DEFAULT_INSTANCE = defaultInstance;
        // Registers the default with LiteMessage under this class. Class initialization finishes
        // before newBuilder or getDefaultInstance can run.
        LiteMessage.registerDefaultInstance(ProtoConfig.class, defaultInstance);
    }

    public static ProtoConfigBuilder newBuilder() {
        // The cast relies on createBuilder returning a ProtoConfigBuilder, which is what
        // dynamicMethod produces for code 5.
        return (ProtoConfigBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Stored values 0..4 map to 1..5; anything else falls back to 1
    public final int getKind() {
        int i;
        int i2 = this.kindValue;
        if (i2 != 0) {
            i = 2;
            if (i2 != 1) {
                if (i2 == 2) {
                    i = 3;
                } else if (i2 == 3) {
                    i = 4;
                } else if (i2 == 4) {
                    i = 5;
                } else {
                    i = 0;
                }
            }
        } else {
            i = 1;
        }
        // The 0 sentinel for unknown values becomes 1. For example, setKind(7) stores 6, which
        // reads back as 1.
        return i == 0 ? 1 : i;
    }

    // Stored values 0..5 map to 1..6; anything else falls back to 1
    public final int getType() {
        int i;
        int i2 = this.typeValue;
        if (i2 != 0) {
            i = 2;
            if (i2 == 1) {
                i = 2;
            } else if (i2 == 2) {
                i = 3;
            } else if (i2 == 3) {
                i = 4;
            } else if (i2 == 4) {
                i = 5;
            } else if (i2 == 5) {
                i = 6;
            } else {
                i = 0;
            }
        } else {
            i = 1;
        }
        // For example, setType(0) stores -1, which is outside 0..5, so getType returns 1.
        return i == 0 ? 1 : i;
    }

    public final void setKind(int i) {
        // Stores the 1-based value minus one. For example, setKind(3) keeps 2, and getKind then
        // returns 3.
        this.kindValue = i - 1;
        this.presenceBits |= 1;
    }

    public final void setType(int i) {
        this.typeValue = i - 1;
        this.presenceBits |= 4;
    }

    // Message-lite dispatch: i - 1 selects the requested operation
    @Override
    public final Object dynamicMethod(int i) {
        // Codes: 1 returns byte 1, 3 schema info, 4 a fresh message, 5 a builder, 6 the default
        // and 7 the parser. Any other code, including 2, reaches throw null and raises a
        // NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            if (i2 == 6) {
                                ProtoParser parser = PARSER;
                                ProtoParser lazyProtoParser = parser;
                                if (parser == null) {
                                    synchronized (ProtoConfig.class) {
                                        // The second read under the class lock stops two racing
                                        // threads from each creating a parser.
                                        ProtoParser parser2 = PARSER;
                                        lazyProtoParser = parser2;
                                        if (parser2 == null) {
                                            lazyProtoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                                            PARSER = lazyProtoParser;
                                        }
                                    }
                                }
                                return lazyProtoParser;
                            }
                            throw null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ProtoConfigBuilder(DEFAULT_INSTANCE);
                }
                return new ProtoConfig();
            }
            // The verifiers are listed in kind, mode, type order, the same order as the presence
            // bits 1, 2 and 4.
            return new ProtoSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", EnumVerifiers.KIND_VERIFIER, "", EnumVerifiers.MODE_VERIFIER, "", EnumVerifiers.TYPE_VERIFIER});
        }
        return (byte) 1;
    }

    public final int getMode() {
        int iC = ModeCodec.decode(this.modeValue);
        // A decoded 0 falls back to 1, the same default that getKind and getType use.
        return iC == 0 ? 1 : iC;
    }

    public final void setMode(int i) {
        // Unlike kind and type, mode goes through ModeCodec instead of being stored as the value
        // minus one.
        this.modeValue = ModeCodec.encode(i);
        this.presenceBits |= 2;
    }
}
