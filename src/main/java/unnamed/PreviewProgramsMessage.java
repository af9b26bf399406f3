/*
 * Protobuf-lite message holding a list of preview programs, parsed from bytes through the shared
 * default instance. GeneratedMessageLite calls v with an operation code to get a default instance,
 * a new instance, a builder, the message info or the parser. The parser is created on first
 * request and cached for later callers.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaeh;

import java.util.List;

public final class PreviewProgramsMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final PreviewProgramsMessage defaultInstance;
    /**
     * Volatile so the double-checked lock below publishes a fully built parser to other threads.
     */
    private static volatile ProtoParser parser;
    /**
     * Starts as the shared empty list, so a fresh message returns an empty list.
     */
    private ProtoList programs = EmptyProtoList.EMPTY;

    static {
        PreviewProgramsMessage previewProgramsMessage = new PreviewProgramsMessage();
        defaultInstance = previewProgramsMessage;
        // Registration runs before any parse, since parseFrom and v both start from this instance.
        GeneratedMessageLite.registerDefaultInstance(PreviewProgramsMessage.class, previewProgramsMessage);
    }

    public static PreviewProgramsMessage parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws zzaeh {
        return (PreviewProgramsMessage) GeneratedMessageLite.parseFrom(defaultInstance, bytes, extensionRegistryLite);
    }

    @Override
    public final Object v(int i) {
        byte b = 1;
        // Codes are shifted down by one: code 1 returns the byte 1 and codes 3 to 7 are handled;
        // any other code reaches throw null, which throws NullPointerException.
        switch (i - 1) {
            case 0:
                return Byte.valueOf(b);
            case 2:
                Object[] objects = {""};
                PreviewProgramsMessage message = defaultInstance;
                return new RawMessageInfo(message, "", objects);
            case 3:
                return new PreviewProgramsMessage();
            case 4:
                return new ProtoBuilderV2(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                ProtoParser protoParser = parser;
                if (protoParser == null) {
                    synchronized (PreviewProgramsMessage.class) {
                        protoParser = parser;
                        if (protoParser == null) {
                            protoParser = new LazyProtoParser(defaultInstance);
                            parser = protoParser;
                        }
                    }
                }
                return protoParser;
            default:
                throw null;
        }
    }

    public final List getPrograms() {
        return this.programs;
    }
}
