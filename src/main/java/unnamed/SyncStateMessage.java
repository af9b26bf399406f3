/*
 * Lite protocol-buffer message with five optional fields (three ints, an enum and a nested
 * ProtoRecord) and two repeated fields whose elements are SyncStateMessage. The stream constructor
 * parses wire tags into the fields, records presence in bitField0 and collects unrecognised data
 * into unknownFields. getSerializedSize and writeTo emit only present optional fields, then every
 * list element, then the unknown bytes, in field-number order. Size and initialization results are
 * memoized in fields that start at -1, so a message is treated as fixed once either is queried.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public final class SyncStateMessage extends LiteMessage implements SyncStateMessageOrBuilder {
    public static final MessageParser PARSER = new MessageParser((byte) 13);
    public static final SyncStateMessage DEFAULT_INSTANCE;
    /**
     * Presence bits for fields 1 to 5: 0x1 startOffset, 0x2 endOffset, 0x4 state, 0x8 config and
     * 0x10 mode; the repeated fields have no bit.
     */
    public int bitField0;
    public int startOffset;
    public int endOffset;
    public ConstantValue state;
    public ProtoRecord config;
    public int mode;
    public List items;
    public List entries;
    /**
     * -1 means not yet checked, 0 means known uninitialized and 1 means known initialized.
     */
    public byte memoizedIsInitialized;
    /**
     * Stays -1 until getSerializedSize first runs and is never reset afterwards.
     */
    public int memoizedSerializedSize;
    public final UnknownFieldSet unknownFields;

    static {
        // The no-argument constructor leaves the field values at null or zero, so the default
        // instance gets its defaults here; both lists share the immutable empty list.
        final SyncStateMessage syncStateMessage = new SyncStateMessage();
        DEFAULT_INSTANCE = syncStateMessage;
        syncStateMessage.startOffset = 0;
        syncStateMessage.endOffset = 0;
        syncStateMessage.state = ConstantValue.TRUE;
        syncStateMessage.config = ProtoRecord.DEFAULT_INSTANCE;
        syncStateMessage.mode = 0;
        final List emptyList = Collections.EMPTY_LIST;
        syncStateMessage.items = emptyList;
        syncStateMessage.entries = emptyList;
    }

    /**
     * Takes only unknownFields from the builder; field values and bitField0 are not set here.
     */
    public SyncStateMessage(final SyncStateMessageBuilder builder) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.unknownFields;
    }

    public SyncStateMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.EMPTY;
    }

    /**
     * Parses one message from the stream until tag 0 is read or skipField returns false. A tag is
     * the field number shifted left by 3, joined with the wire type: 8 is field 1 as a varint, 34
     * is field 4 length-delimited (4<<3 | 2), and 50 and 58 are fields 6 and 7.
     */
    public SyncStateMessage(final CodedInputStream codedInputStream, final ExtensionRegistryLite extensionRegistryLite) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        try {
            this.startOffset = 0;
            this.endOffset = 0;
            this.state = ConstantValue.TRUE;
            this.config = ProtoRecord.DEFAULT_INSTANCE;
            this.mode = 0;
            this.items = Collections.EMPTY_LIST;
            this.entries = Collections.EMPTY_LIST;
            final UnknownFieldSetBuilder unknownFieldSetBuilder = new UnknownFieldSetBuilder();
            final CodedOutputStream unknownFieldsOutput = CodedOutputStream.newInstance(unknownFieldSetBuilder, 1);
            // Local bits 0x20 and 0x40 record that items or entries have been replaced by a
            // private ArrayList, so nothing is ever added to the shared empty list.
            int mutableBits = 0;
            boolean done = false;
            try {
                while (!done) {
                    final int tag = codedInputStream.readTag();
                    switch (tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        case 8: {
                            this.bitField0 |= 0x1;
                            this.startOffset = codedInputStream.readInt32();
                            break;
                        }
                        case 16: {
                            this.bitField0 |= 0x2;
                            this.endOffset = codedInputStream.readInt32();
                            break;
                        }
                        case 24: {
                            // Numbers 0, 1 and 2 map to TRUE, FALSE and NULL. Any other number,
                            // such as 7, is written back as tag then value into the unknown-field
                            // stream and leaves state and its presence bit untouched.
                            final int rawValue = codedInputStream.readInt32();
                            ConstantValue value;
                            if (rawValue == 0) {
                                value = ConstantValue.TRUE;
                            }
                            else if (rawValue == 1) {
                                value = ConstantValue.FALSE;
                            }
                            else if (rawValue == 2) {
                                value = ConstantValue.NULL;
                            }
                            else {
                                value = null;
                            }
                            if (value == null) {
                                // Unrecognized enum values are kept as unknown fields.
                                unknownFieldsOutput.writeRawVarint32(tag);
                                unknownFieldsOutput.writeRawVarint32(rawValue);
                                break;
                            }
                            this.bitField0 |= 0x4;
                            this.state = value;
                            break;
                        }
                        case 34: {
                            ProtoRecordBuilder builder = null;
                            // A repeated occurrence of field 4 is merged into the config read
                            // earlier instead of replacing it; the first occurrence is stored as
                            // read.
                            if ((this.bitField0 & 0x8) == 0x8) {
                                builder = ProtoRecord.newBuilder(this.config);
                            }
                            final ProtoRecord config = (ProtoRecord) codedInputStream.readMessage(ProtoRecord.PARSER, extensionRegistryLite);
                            this.config = config;
                            if (builder != null) {
                                builder.mergeFrom(config);
                                this.config = builder.buildPartial();
                            }
                            this.bitField0 |= 0x8;
                            break;
                        }
                        case 40: {
                            this.bitField0 |= 0x10;
                            this.mode = codedInputStream.readInt32();
                            break;
                        }
                        case 50: {
                            if ((mutableBits & 0x20) != 0x20) {
                                this.items = new ArrayList();
                                mutableBits |= 0x20;
                            }
                            this.items.add(codedInputStream.readMessage(SyncStateMessage.PARSER, extensionRegistryLite));
                            break;
                        }
                        case 58: {
                            if ((mutableBits & 0x40) != 0x40) {
                                this.entries = new ArrayList();
                                mutableBits |= 0x40;
                            }
                            this.entries.add(codedInputStream.readMessage(SyncStateMessage.PARSER, extensionRegistryLite));
                            break;
                        }
                        default: {
                            // Unknown tags are copied into the unknown-field stream; a false
                            // result, as for an end-group tag, stops parsing.
                            if (!codedInputStream.skipField(tag, unknownFieldsOutput)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException ex) {
                // The partly filled message is attached to the exception so that callers can
                // inspect what was parsed.
                ex.unfinishedMessage = this;
                throw ex;
            }
            catch (IOException ex2) {
                // Other I/O failures are rethrown as InvalidProtocolBufferException with the same
                // message and the partial result.
                final InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(ex2.getMessage());
                wrapped.unfinishedMessage = this;
                throw wrapped;
            }
            finally {
                // Runs on success and on failure alike. Lists built during parsing are frozen
                // here, and unknownFields is always assigned because the field is final.
                if ((mutableBits & 0x20) == 0x20) {
                    this.items = Collections.unmodifiableList(this.items);
                }
                if ((mutableBits & 0x40) == 0x40) {
                    this.entries = Collections.unmodifiableList(this.entries);
                }
                try {
                    // Flushing pushes buffered unknown-field bytes into the builder before it is
                    // built.
                    unknownFieldsOutput.flush();
                }
                catch (final IOException ex3) {}
                finally {
                    this.unknownFields = unknownFieldSetBuilder.build();
                }
            }
        }
        catch (Throwable thrown) {
            // Rethrows anything from parsing unchecked, as this constructor declares no
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final int getSerializedSize() {
        // Returns the cached size when there is one; the cache is not cleared if fields change
        // later.
        final int memoizedSerializedSize = this.memoizedSerializedSize;
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        int size = 0;
        if ((this.bitField0 & 0x1) == 0x1) {
            size = CodedOutputStream.computeInt32Size(1, this.startOffset);
        }
        if ((this.bitField0 & 0x2) == 0x2) {
            size += CodedOutputStream.computeInt32Size(2, this.endOffset);
        }
        if ((this.bitField0 & 0x4) == 0x4) {
            // An enum is written as its number in varint form, so state contributes the size of
            // state.number under tag 3.
            size += CodedOutputStream.computeEnumSize(3, this.state.number);
        }
        if ((this.bitField0 & 0x8) == 0x8) {
            size += CodedOutputStream.computeMessageSize(4, this.config);
        }
        if ((this.bitField0 & 0x10) == 0x10) {
            size += CodedOutputStream.computeInt32Size(5, this.mode);
        }
        for (int i = 0; i < this.items.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(6, (MessageLite)this.items.get(i));
        }
        for (int j = 0; j < this.entries.size(); ++j) {
            size += CodedOutputStream.computeMessageSize(7, (MessageLite)this.entries.get(j));
        }
        // Unknown bytes are counted too, so the total matches what writeTo emits.
        this.memoizedSerializedSize = size + this.unknownFields.size();
        return this.memoizedSerializedSize;
    }
    
    @Override
    public final MessageLite.Builder toBuilder() {
        final SyncStateMessageBuilder builder = SyncStateMessageBuilder.create();
        builder.mergeFrom(this);
        return builder;
    }
    
    @Override
    public final void writeTo(final CodedOutputStream codedOutputStream) {
        // Called to fill the size cache before any bytes are written; the returned value is not
        // used here.
        this.getSerializedSize();
        if ((this.bitField0 & 0x1) == 0x1) {
            codedOutputStream.writeInt32(1, this.startOffset);
        }
        if ((this.bitField0 & 0x2) == 0x2) {
            codedOutputStream.writeInt32(2, this.endOffset);
        }
        if ((this.bitField0 & 0x4) == 0x4) {
            codedOutputStream.writeEnum(3, this.state.number);
        }
        if ((this.bitField0 & 0x8) == 0x8) {
            codedOutputStream.writeMessage(4, this.config);
        }
        if ((this.bitField0 & 0x10) == 0x10) {
            codedOutputStream.writeInt32(5, this.mode);
        }
        for (int i = 0; i < this.items.size(); ++i) {
            codedOutputStream.writeMessage(6, (MessageLite)this.items.get(i));
        }
        for (int j = 0; j < this.entries.size(); ++j) {
            codedOutputStream.writeMessage(7, (MessageLite)this.entries.get(j));
        }
        // Unknown fields go last, after all known fields.
        codedOutputStream.writeRawBytes(this.unknownFields);
    }
    
    @Override
    public final MessageLite.Builder newBuilderForType() {
        return SyncStateMessageBuilder.create();
    }
    
    @Override
    public final boolean isInitialized() {
        // The memo means at most one full walk happens per message, and a false result is cached
        // just like a true one.
        final byte memoizedIsInitialized = this.memoizedIsInitialized;
        if (memoizedIsInitialized == 1) {
            return true;
        }
        if (memoizedIsInitialized == 0) {
            return false;
        }
        // Only a present config is checked. Each element of items and entries must itself be
        // initialized, and the first failure caches 0.
        if ((this.bitField0 & 0x8) == 0x8) {
            if (!this.config.isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }
        for (int i = 0; i < this.items.size(); ++i) {
            if (!((SyncStateMessage)this.items.get(i)).isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }
        for (int j = 0; j < this.entries.size(); ++j) {
            if (!((SyncStateMessage)this.entries.get(j)).isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
