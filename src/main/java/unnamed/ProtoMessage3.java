/*
 * A message with a name, a value and a nested config, each flagged in bitField0_ when set. One
 * default instance is built when the class loads, and newBuilder starts from it. The dispatch
 * method v returns, according to its int argument, a new instance, a builder, that default
 * instance or a lazily created shared parser.
 */
package unnamed;

public final class ProtoMessage3 extends ls8 implements st8 {
    private static final ProtoMessage3 DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private int bitField0_;
    private ProtoConfig config_;
    private String name_ = "";
    private String value_ = "";

    static {
        ProtoMessage3 ProtoMessage3 = new ProtoMessage3();
        DEFAULT_INSTANCE = ProtoMessage3;
        ls8.r(ProtoMessage3.class, ProtoMessage3);
    }

    public static ProtoMessage3Builder newBuilder() {
        return (ProtoMessage3Builder) DEFAULT_INSTANCE.n();
    }

    public final void setConfig(ProtoConfig ProtoConfig) {
        this.config_ = ProtoConfig;
        // Each setter sets its own bit: 1 for name, 2 for config, 4 for value.
        this.bitField0_ |= 2;
    }

    public final void setName(String str) {
        // A null argument throws NullPointerException before the bit or the field changes, so a
        // failed call leaves the message as it was.
        str.getClass();
        this.bitField0_ |= 1;
        this.name_ = str;
    }

    public final void setValue(String str) {
        str.getClass();
        this.bitField0_ |= 4;
        this.value_ = str;
    }

    @Override // unnamed.ls8
    public final Object v(int i) {
        // Works on the argument minus one. An argument of 1 returns the byte 1, 3 a bu8 over the
        // default instance, 4 a new message, 5 a builder, 6 the default instance and 7 the shared
        // parser. Any other argument, including 2, throws NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return new bu8(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            }
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        if (i2 != 6) {
                            throw null;
                        }
                        // Double-checked locking: the volatile field is read once without the lock
                        // and again inside it. Only one parser is created even when threads race,
                        // and later calls skip the lock.
                        ProtoParser ProtoParser = PARSER;
                        if (ProtoParser == null) {
                            synchronized (ProtoMessage3.class) {
                                ProtoParser ProtoParser2 = PARSER;
                                ProtoParser = ProtoParser2;
                                if (ProtoParser2 == null) {
                                    ProtoParser lazyProtoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                                    PARSER = lazyProtoParser;
                                    ProtoParser = lazyProtoParser;
                                }
                            }
                        }
                        return ProtoParser;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ProtoMessage3Builder(DEFAULT_INSTANCE);
            }
            return new ProtoMessage3();
        }
        return (byte) 1;
    }

    public final String getName() {
        return this.name_;
    }
}
