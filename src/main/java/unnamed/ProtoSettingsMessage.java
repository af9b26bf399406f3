/*
 * Protobuf-lite settings message with a flag, a double, a mode, an item list, a name and a
 * description. Presence of the flag, the double and the description is tracked by bits in
 * bitField0. Getters return the stored field whether or not its bit is set. dynamicMethod follows
 * the same numbered dispatch as the other lite messages, with a lazily built parser.
 */
package unnamed;

import java.util.List;

public final class ProtoSettingsMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ProtoSettingsMessage DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private int bitField0;
    private boolean enabled;
    private double doubleValue;
    private int mode;
    private ProtoList items = CreateEntityFieldCommentAction.EMPTY;
    private String name = "";
    private String description = "";

    static {
        ProtoSettingsMessage langParser3 = new ProtoSettingsMessage();
        DEFAULT_INSTANCE = langParser3;
        GeneratedMessageLite.registerDefaultInstance(ProtoSettingsMessage.class, langParser3);
    }

    public final boolean hasEnabled() {
        // Bit 8 marks enabled as present; when it is clear, getEnabled still returns the stored
        // value, false by default.
        return (this.bitField0 & 8) != 0;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean hasDoubleValue() {
        // Bit 0x10 marks doubleValue as present; when it is absent, getDoubleValue returns 0.0.
        return (this.bitField0 & 0x10) != 0;
    }

    public final double getDoubleValue() {
        return this.doubleValue;
    }

    // Maps the stored value to its enum number; unknown values fall back to 1
    public final int getMode() {
        // Traced values: stored 0 gives 1, 1 gives 2, 2 gives 3, 3 gives 4 and 4 gives 5. Any
        // other stored value, such as 7, leaves number at 0.
        int mode = this.mode;
        int number;
        if (mode != 0) {
            number = 2;
            if (mode != 1) {
                if (mode != 2) {
                    number = 4;
                    if (mode != 3) {
                        if (mode != 4) {
                            number = 0;
                        } else {
                            number = 5;
                        }
                    }
                } else {
                    number = 3;
                }
            }
        } else {
            number = 1;
        }
        // A zero from the chain is returned as 1, so stored 0 and unrecognized values both give 1.
        if (number == 0) {
            return 1;
        }
        return number;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // A shifted value of 1, or any value outside 0 and 2 to 6, ends in throw null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ProtoFieldType.SETTING_MODE_VERIFIER, "", ProtoSettingsMessage.class, "", "", "", ""});
            case 3:
                return new ProtoSettingsMessage();
            case 4:
                return new ProtoBuilderV2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                if (i - 1 == 6) {
                    ProtoParser parser = PARSER;
                    if (parser == null) {
                        synchronized (ProtoSettingsMessage.class) {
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

    /**
     * Returns the internal list itself rather than a copy; it starts as
     * CreateEntityFieldCommentAction.EMPTY.
     */
    public final List getItemsList() {
        return this.items;
    }

    /**
     * name has no presence bit here, so an unset name cannot be told apart from one set to its
     * initial value.
     */
    public final String getName() {
        return this.name;
    }

    public final boolean hasDescription() {
        // Bit 4 marks description as present; getDescription returns the stored string either way.
        return (this.bitField0 & 4) != 0;
    }

    public final String getDescription() {
        return this.description;
    }
}
