/*
 * Protobuf-lite message with a text field, a repeated ProtoItem list, an optional PairDetails
 * submessage, an int level and several booleans. Presence of singular fields is tracked as bits in
 * zzb, which the has methods test and setText updates. dynamicMethod is the runtime dispatch entry
 * that makes new instances, builders, the default instance, schema info and a lazily created
 * shared parser.
 */
package unnamed;

import java.util.List;

public final class ProtoMessage extends LiteMessage implements MessageContract {
    private static final ProtoMessage DEFAULT_INSTANCE;
    /**
     * Presence bits: 1 marks level, 2 marks text, 8 marks details and 64 marks the field that
     * hasTag reports.
     */
    private int zzb;

    private String zzf;
    private ProtoList zzg;
    private boolean zzj;
    private boolean zzk;
    private boolean zzl;
    private int zze;
    private PairDetails zzi;
    private boolean zzh;
    private static volatile ProtoParser parser;

    static {
        ProtoMessage generatedMessageLite = new ProtoMessage();
        DEFAULT_INSTANCE = generatedMessageLite;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, generatedMessageLite);
    }

    public ProtoMessage() {
        // A new message starts with empty text and the shared empty list, so its getters return no
        // null until a setter stores one.
        this.zzf = "";
        this.zzg = ProtoArrayList.EMPTY_LIST;
    }

    /**
     * Builders start from the shared default instance.
     */
    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final int itemCount() {
        return this.zzg.size();
    }

    public final ProtoItem getItem(int i) {
        return (ProtoItem) this.zzg.get(i);
    }

    public final String getText() {
        return this.zzf;
    }

    public final List getItemsList() {
        return this.zzg;
    }

    public final boolean hasDetails() {
        return (this.zzb & 8) != 0;
    }

    public final PairDetails getDetails() {
        PairDetails pairDetails = this.zzi;
        // An unset submessage reads as the PairDetails default instance rather than null;
        // hasDetails tells the two cases apart.
        return pairDetails == null ? PairDetails.getDefaultInstance() : pairDetails;
    }

    public final boolean isAlpha() {
        return this.zzj;
    }

    public final boolean isBeta() {
        return this.zzk;
    }

    public final boolean hasTag() {
        return (this.zzb & 64) != 0;
    }

    public final boolean isGamma() {
        return this.zzl;
    }

    public final void setText(String str) {
        // Sets the text presence bit and then stores the value.
        this.zzb |= 2;
        this.zzf = str;
    }

    /**
     * When zza returns false, the list is replaced by zzg(size << 1), twice the current size (for
     * example 3 gives 6), before the element is stored; set replaces an existing index and does
     * not append.
     */
    public final void setItem(int i, ProtoItem item) {
        ProtoList items = this.zzg;
        if (!items.zza()) {
            int size = items.size();
            this.zzg = items.zzg(size << 1);
        }
        this.zzg.set(i, item);
    }

    public final boolean hasLevel() {
        return (this.zzb & 1) != 0;
    }

    public final int getLevel() {
        return this.zze;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // Operation codes start at 1, hence methodToInvoke - 1; code 2 and any unlisted code reach
        // throw null, which raises a NullPointerException.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte)1;
            case 1:
            default:
                throw null;
            case 2:
                // The schema info names ProtoItem as the element class of the repeated field.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ProtoItem.class, "", "", "", "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile field plus a second check inside the class lock ensure that only
                // one parser is created and published fully built.
                ProtoParser protoParser = ProtoMessage.parser;
                if (protoParser == null) {
                    synchronized (ProtoMessage.class) {
                        protoParser = ProtoMessage.parser;
                        if (protoParser == null) {
                            protoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                            ProtoMessage.parser = protoParser;
                        }
                    }
                }
                return protoParser;
        }
    }
}
