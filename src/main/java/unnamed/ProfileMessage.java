/*
 * Lite protocol-buffer message with scalar fields, nested messages, repeated lists and a map.
 * Field presence is tracked as bits in bitField0_. A single default instance, registered at class
 * load, backs newBuilder, the dispatch method v and the values returned for unset nested messages.
 * Repeated fields start as the shared empty list and are copied to a mutable list before their
 * first write.
 */
package unnamed;

import java.util.List;

public final class ProfileMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static volatile ProtoParser PARSER;
    private static final ProfileMessage DEFAULT_INSTANCE;
    /**
     * Presence bits read here are 1 for name, 2 for timestamp, 128 for notes and 512 for config.
     */
    private int bitField0_;
    private int count_;
    private boolean enabled_;
    private long timestamp_;
    private NotesMessage notes_;
    private OptionsMessage options_;
    private ConfigMessage config_;
    private StatusMessage status_;
    private DetailsMessage details_;
    private String name_ = "";
    private ProtoList items_ = EmptyProtoList.EMPTY;
    /**
     * Every repeated field starts as the same empty list object, so a writer must copy it before
     * changing it, as setSubItem does.
     */
    private ProtoList subItems_ = items_;
    private ProtoList tags_ = items_;
    private String id_ = "";
    private ProtoList languages_ = items_;
    private ProtoList titles_ = items_;
    private String description_ = "";
    private String extra_ = "";
    private ProtoMap metadata_ = EmptyProtoMap.EMPTY;

    static {
        // The default instance is created and registered with GeneratedMessageLite under this
        // class before newBuilder or v can read DEFAULT_INSTANCE.
        ProfileMessage profile = new ProfileMessage();
        DEFAULT_INSTANCE = profile;
        GeneratedMessageLite.registerDefaultInstance(ProfileMessage.class, profile);
    }

    public static ProfileBuilder newBuilder() {
        return (ProfileBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProfileMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final ProtoList getItems() {
        return this.items_;
    }

    public final int getSubItemCount() {
        return this.subItems_.size();
    }

    public final SubItemMessage getSubItem(int i) {
        return (SubItemMessage) this.subItems_.get(i);
    }

    public final List getTags() {
        return this.tags_;
    }

    public final ProtoList getLanguages() {
        return this.languages_;
    }

    public final int getLanguagesCount() {
        return this.languages_.size();
    }

    public final ProtoList getTitles() {
        return this.titles_;
    }

    public final String getDescription() {
        return this.description_;
    }

    public final boolean hasNotes() {
        return (this.bitField0_ & 128) != 0;
    }

    /**
     * An unset notes field returns NotesMessage's default instance instead of null, and hasNotes
     * reads bit 128 separately. getConfig follows the same pattern with bit 512.
     */
    public final NotesMessage getNotes() {
        NotesMessage notesMessage = this.notes_;
        if (notesMessage == null) {
            return NotesMessage.getDefaultInstance();
        }
        return notesMessage;
    }

    public final boolean hasConfig() {
        return (this.bitField0_ & 512) != 0;
    }

    public final ConfigMessage getConfig() {
        ConfigMessage configMessage = this.config_;
        if (configMessage == null) {
            return ConfigMessage.getDefaultInstance();
        }
        return configMessage;
    }

    public final ProtoMap getMetadata() {
        return this.metadata_;
    }

    public final void setSubItem(int i, SubItemMessage subItemMessage) {
        ProtoList subItems = this.subItems_;
        // copy the list before writing when it is immutable
        if (!subItems.isModifiable()) {
            // The copy's capacity is twice the current size; for example, 3 elements give capacity
            // 6.
            this.subItems_ = subItems.mutableCopyWithCapacity(subItems.size() << 1);
        }
        this.subItems_.set(i, subItemMessage);
    }

    /**
     * Clearing replaces the field with the shared empty list rather than emptying the current
     * list, so a list already returned by getTags is left untouched by this call.
     */
    public final void clearTags() {
        this.tags_ = EmptyProtoList.EMPTY;
    }

    public final void clearLanguages() {
        this.languages_ = EmptyProtoList.EMPTY;
    }

    @Override
    public final Object v(int methodToInvoke) {
        int i = methodToInvoke - 1;
        if (i != 0) {
            if (i == 2) {
                // The object table names the classes ItemMessage, SubItemMessage, TagMessage,
                // TitleMessage and MetadataElement, and it is passed with the default instance to
                // RawMessageInfo.
                Object[] objects = {"", "", "", "", "", ItemMessage.class, "", SubItemMessage.class, "", TagMessage.class, "",
                        "", "", TitleMessage.class, "", MetadataElement.class, "", "", "", "", "", "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            if (i == 3) {
                return new ProfileMessage();
            }
            if (i == 4) {
                return new ProfileBuilder(DEFAULT_INSTANCE);
            }
            if (i == 5) {
                return DEFAULT_INSTANCE;
            }
            if (i == 6) {
                // Double-checked locking: the volatile PARSER is read outside the lock and again
                // inside it, so racing threads create and store at most one LazyProtoParser.
                ProtoParser parser = PARSER;
                if (parser == null) {
                    synchronized (ProfileMessage.class) {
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
        return (byte) 1;
    }

    public final boolean hasName() {
        return (this.bitField0_ & 1) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp_;
    }

    public final boolean hasTimestamp() {
        return (this.bitField0_ & 2) != 0;
    }

    public final String getName() {
        return this.name_;
    }
}
