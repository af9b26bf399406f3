/*
 * Protocol-buffer-style message that holds seven boolean options, each with a getter and a setter.
 * Each setter stores its value and also sets a distinct bit in zzb, so the message records which
 * options were explicitly assigned. dynamicMethod answers the base class's numbered requests with
 * the schema, a new instance, a builder, the default instance, or a lazily created shared parser.
 * The static block registers the default instance with the base class when the class loads.
 */
package unnamed;

public final class PlaybackOptions extends ProtoMessageBase implements MessageMarker {
    /**
     * Created on first request and published through this volatile field using double-checked
     * locking.
     */
    private static volatile MessageParser PARSER;
    private static final PlaybackOptions DEFAULT_INSTANCE = new PlaybackOptions();
    /**
     * Presence bits: 1 enabled, 2 visible, 4 locked, 8 pinned, 0x10 hidden, 0x20 muted, 0x40
     * selected.
     */
    private int zzb;
    private boolean zze;
    private boolean zzf;
    private boolean zzg;
    private boolean zzh;
    private boolean zzi;
    private boolean zzj;
    private boolean zzk;

    static {
        ProtoMessageBase.registerDefaultInstance(PlaybackOptions.class, DEFAULT_INSTANCE);
    }

    public static BooleanSettings newBuilder() {
        return (BooleanSettings) DEFAULT_INSTANCE.createBuilder();
    }

    public static PlaybackOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The request number is shifted down by one, so request 1 maps to case 0. Request 2 has no
        // branch and, like any unlisted value, reaches throw null, which raises a
        // NullPointerException.
        switch (method - 1) {
            case 0:
                // Request 1 answers with byte 1.
                return (byte) 1;
            case 2:
                // Request 3 builds a raw schema from the default instance, a descriptor string and
                // eight field entries.
                Object[] objects = {"", "", "", "", "", "", "", ""};
                PlaybackOptions defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageSchema(defaultInstance, "", objects);
            case 3:
                // Request 4 returns a fresh empty message, request 5 a builder over the default
                // instance, and request 6 the default instance itself.
                return new PlaybackOptions();
            case 4:
                return new BooleanSettings(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Request 7 reads the field once outside the lock and again inside it, so
                // concurrent first callers share a single parser.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (PlaybackOptions.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new LazyProtoParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw null;
        }
    }

    public final boolean isEnabled() {
        return this.zze;
    }

    public final boolean isHidden() {
        return this.zzi;
    }

    public final boolean isLocked() {
        return this.zzg;
    }

    public final boolean isMuted() {
        return this.zzj;
    }

    public final boolean isPinned() {
        return this.zzh;
    }

    public final boolean isSelected() {
        return this.zzk;
    }

    public final boolean isVisible() {
        return this.zzf;
    }

    /**
     * Example: setEnabled(false) followed by setHidden(true) leaves zzb at 0x11, which marks both
     * options as set even though one value is false.
     */
    public final void setEnabled(boolean enabled) {
        this.zzb |= 1;
        this.zze = enabled;
    }

    public final void setHidden(boolean hidden) {
        this.zzb |= 0x10;
        this.zzi = hidden;
    }

    public final void setLocked(boolean locked) {
        this.zzb |= 4;
        this.zzg = locked;
    }

    public final void setMuted(boolean muted) {
        this.zzb |= 0x20;
        this.zzj = muted;
    }

    public final void setPinned(boolean pinned) {
        this.zzb |= 8;
        this.zzh = pinned;
    }

    public final void setSelected(boolean selected) {
        this.zzb |= 0x40;
        this.zzk = selected;
    }

    public final void setVisible(boolean visible) {
        this.zzb |= 2;
        this.zzf = visible;
    }
}
