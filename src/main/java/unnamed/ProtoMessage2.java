/*
 * Protobuf-lite style message with fifteen fields whose presence is tracked as bits in zzb, where
 * field k after zzb owns bit 1 << k. Each setter stores its value and sets its bit. dynamicMethod
 * answers the runtime's numbered requests: field table, new instance, new builder or default
 * instance. The static mergeFrom starts a builder from the default instance and merges the given
 * message into it through the schema registry.
 */
package unnamed;

public final class ProtoMessage2 extends ProtoMessageBase implements ProtoDispatchable {
    private static final ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();
    // field names are resolved by name through the message info table
    private int zzb;
    private SourceMessage zzd;
    private boolean zze;
    private long zzf;
    private int zzg;
    private int zzh;
    private int zzi;
    private int zzj;
    private int zzk;
    private TimestampMessage zzl;
    private int zzm;
    private int zzn;
    private boolean zzo;
    private int zzp;
    private int zzq;
    private boolean zzr;

    static {
        // Registers the default instance with the base class when the class loads.
        ProtoMessageBase.registerDefaultInstance(ProtoMessage2.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtoMessage2Builder mergeFrom(ProtoMessage2 request) {
        MessageBuilder builder = DEFAULT_INSTANCE.createBuilder();
        ProtoMessageBase base = builder.defaultInstance;
        // A request equal to the default adds nothing, so the builder is returned as created.
        if (!base.equals(request)) {
            if (!builder.instance.isMutable()) {
                // A builder whose instance is no longer mutable first copies it into a fresh empty
                // message from dynamicMethod(4), so the merge writes into a new object.
                ProtoMessageBase copy = (ProtoMessageBase) base.dynamicMethod(4, null);
                ProtoMessageBase current = builder.instance;
                SchemaRegistry.INSTANCE.schemaFor(copy.getClass()).mergeFrom(copy, current);
                builder.instance = copy;
            }
            ProtoMessageBase current = builder.instance;
            SchemaRegistry.INSTANCE.schemaFor(current.getClass()).mergeFrom(current, request);
        }
        return (ProtoMessage2Builder) builder;
    }

    public static ProtoMessage2Builder newBuilder() {
        return (ProtoMessage2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, ProtoMessageBase argument) {
        // Requests are numbered from 1, so case k handles request k + 1: 1 returns byte 1, 3 the
        // field table, 4 a new empty message, 5 a new builder and 6 the default instance.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] args = {
                    "", "",
                    "", "",
                    "", "",
                    FieldVerifiers.MODE, "",
                    FieldVerifiers.STATE, "",
                    "", "",
                    "", TypeVerifier.INSTANCE,
                    "", "",
                    "", "",
                    ""
                };
                ProtoMessage2 defaultInstance = DEFAULT_INSTANCE;
                return new ProtoRawMessageInfo(defaultInstance, "", args);
            }
            case 3:
                return new ProtoMessage2();
            case 4:
                return new ProtoMessage2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    public final void setCount(int newCount) {
        this.zzb |= 1024;
        this.zzn = newCount;
    }

    public final void setFlag(boolean basicFlag) {
        this.zzb |= 2048;
        this.zzo = basicFlag;
    }

    public final void setHeight(int newHeight) {
        this.zzb |= 8192;
        this.zzq = newHeight;
    }

    public final void setLimit(int newLimit) {
        // 64 is 1 << 6, and zzj is the seventh field after zzb, counting zzd as bit 0. For
        // example, setOffset uses 128 for zzk and setVisible uses 16384 for zzr.
        this.zzb |= 64;
        this.zzj = newLimit;
    }

    public final void setOffset(int newOffset) {
        this.zzb |= 128;
        this.zzk = newOffset;
    }

    public final void setSource(SourceMessage newSource) {
        this.zzd = newSource;
        // zzd is bit 1 << 0; here the value is stored before the bit is set, which gives the same
        // result as the other setters.
        this.zzb |= 1;
    }

    public final void setVisible(boolean basicVisible) {
        this.zzb |= 16384;
        this.zzr = basicVisible;
    }

    public final void setWidth(int newWidth) {
        this.zzb |= 4096;
        this.zzp = newWidth;
    }

    public final void setEnabled(boolean basicEnabled) {
        this.zzb |= 2;
        this.zze = basicEnabled;
    }

    public final void setTimestamp(long newTimestamp) {
        this.zzb |= 4;
        this.zzf = newTimestamp;
    }
}
