/*
 * Protobuf-lite message with three enum-coded int fields. Each getter maps the stored number to an
 * enum value and falls back to 1 when the value is unknown. dynamicMethod is the runtime's
 * dispatch entry for building, defaulting and parsing this type; it shares one default instance
 * and one lazily created parser.
 */
package unnamed;

public final class OptionsProto extends LiteMessage implements MessageContract {
    private static final OptionsProto DEFAULT_INSTANCE = new OptionsProto();
    private int zzb;
    private int zze;
    private int zzf;
    private int zzg;
    private static volatile ProtoParser parser;

    static {
        LiteMessage.registerDefaultInstance(OptionsProto.class, DEFAULT_INSTANCE);
    }

    public final int getSequence() {
        // A 0 result from forNumber is replaced by 1, so callers never see 0.
        int number = FlowStateKt.forNumber(this.zze);
        return number == 0 ? 1 : number;
    }

    /**
     * Stored 0, 1 and 2 map to 1, 2 and 3; any other stored value becomes 0 inside the method and
     * is returned as 1, so, for example, a stored 7 gives 1.
     */
    public final int getMode() {
        int mode;
        int value = this.zzf;
        if (value != 0) {
            mode = 2;
            if (value != 1) {
                if (value != 2) {
                    mode = 0;
                } else {
                    mode = 3;
                }
            }
        } else {
            mode = 1;
        }
        return mode == 0 ? 1 : mode;
    }

    /**
     * Applies the same mapping as getMode to zzg: 0 gives 1, 1 gives 2, 2 gives 3, and anything
     * else gives 1.
     */
    public final int getPriority() {
        int priority;
        int value;
        value = this.zzg;
        if (value != 0) {
            priority = 2;
            if (value != 1) {
                if (value != 2) {
                    priority = 0;
                } else {
                    priority = 3;
                }
            }
        } else {
            priority = 1;
        }
        return priority == 0 ? 1 : priority;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Operation codes start at 1, so the switch works on i - 1; code 2 and any unlisted code
        // reach throw null, which raises a NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte)1;
            case 1:
            default:
                throw null;
            case 2:
                // The schema object array includes the three enum verifiers that match the
                // sequence, mode and priority fields.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", EnumVerifiers.SEQUENCE_VERIFIER, "", EnumVerifiers.MODE_VERIFIER, "", EnumVerifiers.PRIORITY_VERIFIER});
            case 3:
                return new OptionsProto();
            case 4:
                return new OptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking on the class: the volatile field lets the unlocked read
                // see a fully built parser, and the second read inside the lock stops two threads
                // from each creating one.
                ProtoParser protoParser = OptionsProto.parser;
                if (protoParser == null) {
                    synchronized (OptionsProto.class) {
                        protoParser = OptionsProto.parser;
                        if (protoParser == null) {
                            protoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                            OptionsProto.parser = protoParser;
                        }
                    }
                }
                return protoParser;
        }
    }
}
