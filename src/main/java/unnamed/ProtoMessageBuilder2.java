/*
 * Accumulates fields for a ProtoMessage2 by merging parsed or existing messages into it, then
 * produces the message with buildPartial or the checked build. The builder's bitField records
 * which scalar and nested fields are set and, separately, whether each of the three lists is a
 * private ArrayList it may append to. The message's bitField uses a denser numbering that
 * buildPartial translates. Lists are shared by reference where possible, and buildPartial freezes
 * owned lists and drops ownership, so later merges copy rather than change a list that a built
 * message holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

public final class ProtoMessageBuilder2 extends MessageBuilderBase implements ProtoMessage2OrBuilder {
    /**
     * Builder bits: 1 mode, 2 count, 4 items owned, 8 detail, 16 level, 32 extra, 64 rank, 128
     * entries owned, 256 records owned.
     */
    public int bitField;
    public List items;
    public ProtoRecord detail;
    public int rank;
    public List records;
    public int level;
    public ProtoRecord extra;
    public List entries;
    public int mode;
    public int count;

    /**
     * Starts with no bits set, the lists empty and both records at ProtoRecord.DEFAULT; mode 6 is
     * copied into built messages but is not marked as set.
     */
    public static ProtoMessageBuilder2 newBuilder() {
        ProtoMessageBuilder2 builder = new ProtoMessageBuilder2();
        builder.mode = 6;
        List list = Collections.EMPTY_LIST;
        builder.items = list;
        builder.extra = builder.detail = ProtoRecord.DEFAULT;
        builder.entries = list;
        builder.records = list;
        return builder;
    }

    @Override
    public final LiteMessage.Builder parsePartialFrom(CodedInput inputStream, ExtensionLookup extensionRegistry) throws InvalidProtocolBufferException {
        ProtoMessage2 message = null;
        try {
            ProtoMessage2.PARSER.getClass();
            // The constructor parses the whole message. On success the merge happens here and
            // message stays null, so the finally block does nothing.
            ProtoMessage2 parsed = new ProtoMessage2(inputStream, extensionRegistry);
            this.mergeFromMessage(parsed);
            return this;
        } catch (InvalidProtocolBufferException e) {
            // keep whatever was read before the failure
            message = (ProtoMessage2) e.unfinishedMessage;
            throw e;
        } finally {
            // Merging in finally lets fields read before a failure reach the builder while the
            // exception still propagates.
            if (message != null) {
                this.mergeFromMessage(message);
            }
        }
    }

    @Override
    public final LiteMessage build() {
        ProtoMessage2 result = this.buildPartial();
        // An incomplete message throws UninitializedMessageException here, while buildPartial
        // would return it.
        if (!result.isInitialized()) {
            throw new UninitializedMessageException();
        }
        return result;
    }

    @Override
    public final Object clone() {
        // buildPartial freezes this builder's owned lists and clears their ownership bits, so the
        // clone and this builder share those lists and each copies before its next append.
        ProtoMessageBuilder2 builder = newBuilder();
        builder.mergeFromMessage(this.buildPartial());
        return builder;
    }

    @Override
    public final GeneratedLiteBuilder mergeFrom(GeneratedLiteMessage message) {
        // A message that is not a ProtoMessage2 throws ClassCastException at the cast.
        this.mergeFromMessage((ProtoMessage2) message);
        return this;
    }

    public final ProtoMessage2 buildPartial() {
        ProtoMessage2 result = new ProtoMessage2(this);
        int flags = this.bitField;
        // Builder bits map down to message bits, skipping the ownership bits: builder bitField 9
        // (mode and detail) gives message bitField 1 | 4 = 5. Values are copied whether or not
        // their bit is set.
        int partialResult = 0;
        if ((flags & 1) == 1) {
            partialResult |= 1;
        }
        result.mode = this.mode;
        if ((flags & 2) == 2) {
            partialResult |= 2;
        }
        result.count = this.count;
        if ((flags & 4) == 4) {
            // Freezing and clearing bit 4 makes a later merge copy into a new ArrayList instead of
            // appending to the list this message now holds.
            this.items = Collections.unmodifiableList(this.items);
            this.bitField &= -5;
        }
        result.items = this.items;
        if ((flags & 8) == 8) {
            partialResult |= 4;
        }
        result.detail = this.detail;
        if ((flags & 16) == 16) {
            partialResult |= 8;
        }
        result.level = this.level;
        if ((flags & 32) == 32) {
            partialResult |= 16;
        }
        result.extra = this.extra;
        if ((flags & 64) == 64) {
            partialResult |= 32;
        }
        result.rank = this.rank;
        if ((flags & 128) == 128) {
            this.entries = Collections.unmodifiableList(this.entries);
            this.bitField &= -129;
        }
        result.entries = this.entries;
        if ((flags & 256) == 256) {
            this.records = Collections.unmodifiableList(this.records);
            this.bitField &= -257;
        }
        result.records = this.records;
        result.bitField = partialResult;
        return result;
    }

    public final void mergeFromMessage(ProtoMessage2 message) {
        // The default instance is skipped entirely, including its extensions and unknown fields.
        if (message == ProtoMessage2.DEFAULT) {
            return;
        }
        if ((message.bitField & 1) == 1) {
            this.bitField |= 1;
            this.mode = message.mode;
        }
        if ((message.bitField & 2) == 2) {
            this.bitField |= 2;
            this.count = message.count;
        }
        if (!message.items.isEmpty()) {
            // An empty builder list adopts the message's list without copying, and ownership is
            // cleared because that list belongs to the message.
            if (this.items.isEmpty()) {
                this.items = message.items;
                this.bitField &= -5;
            } else {
                // The first append after adoption or after buildPartial copies the list once and
                // marks it owned; later merges append in place.
                if ((this.bitField & 4) != 4) {
                    this.items = new ArrayList(this.items);
                    this.bitField |= 4;
                }
                this.items.addAll(message.items);
            }
        }
        if ((message.bitField & 4) == 4) {
            ProtoRecord value = message.detail;
            ProtoRecord mutable;
            // A detail already set to something other than DEFAULT is merged field by field
            // through ProtoRecordMerger; otherwise the incoming detail replaces it. Either way
            // builder bit 8 ends up set.
            if ((this.bitField & 8) != 8 || (mutable = this.detail) == ProtoRecord.DEFAULT) {
                this.detail = value;
            } else {
                ProtoRecordMerger merger = ProtoRecord.builderFrom(mutable);
                merger.merge(value);
                this.detail = merger.buildPartial();
            }
            this.bitField |= 8;
        }
        if ((message.bitField & 8) == 8) {
            this.bitField |= 16;
            this.level = message.level;
        }
        if ((message.bitField & 16) == 16) {
            ProtoRecord value = message.extra;
            ProtoRecord mutable;
            // Same rule as detail, using builder bit 32 for extra.
            if ((this.bitField & 32) != 32 || (mutable = this.extra) == ProtoRecord.DEFAULT) {
                this.extra = value;
            } else {
                ProtoRecordMerger merger = ProtoRecord.builderFrom(mutable);
                merger.merge(value);
                this.extra = merger.buildPartial();
            }
            this.bitField |= 32;
        }
        if ((message.bitField & 32) == 32) {
            this.bitField |= 64;
            this.rank = message.rank;
        }
        if (!message.entries.isEmpty()) {
            if (this.entries.isEmpty()) {
                this.entries = message.entries;
                this.bitField &= -129;
            } else {
                if ((this.bitField & 128) != 128) {
                    this.entries = new ArrayList(this.entries);
                    this.bitField |= 128;
                }
                this.entries.addAll(message.entries);
            }
        }
        if (!message.records.isEmpty()) {
            if (this.records.isEmpty()) {
                this.records = message.records;
                this.bitField &= -257;
            } else {
                if ((this.bitField & 256) != 256) {
                    this.records = new ArrayList(this.records);
                    this.bitField |= 256;
                }
                this.records.addAll(message.records);
            }
        }
        this.mergeExtensionFields(message);
        // The message's unknown fields are appended after those already held.
        this.unknownFields = this.unknownFields.concat(message.unknownFields);
    }
}
