/*
 * Builder for a message with one optional int value, whose presence is bit 0 of bitField. build
 * and clone each copy the value and presence bit into a new IntValueMessage, and clone then merges
 * that snapshot into a fresh builder. mergeFrom copies the value only when the source has it set,
 * then merges extensions and appends unknown fields. mergeFromInput parses a message from a stream
 * and merges it in the same way.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

public final class ProtoBuilder extends MessageBuilderBase implements IntValueOrBuilder {
    public int bitField;
    public int value;

    @Override
    public final BuiltMessage build() {
        IntValueMessage message = new IntValueMessage(this);
        // Only the presence bit carries over. For example, bitField 3 becomes 1, and bitField 2
        // becomes 0.
        int presentBits = (bitField & 1) != 1 ? 0 : 1;
        message.value = value;
        message.bitField = presentBits;
        // Throws UninitializedMessageException when the new message does not report itself
        // initialized.
        if (!message.isInitialized()) {
            throw new UninitializedMessageException();
        }
        return message;
    }

    @Override
    public final Object clone() {
        ProtoBuilder copy = new ProtoBuilder();
        IntValueMessage message = new IntValueMessage(this);
        int presentBits = (bitField & 1) != 1 ? 0 : 1;
        message.value = value;
        message.bitField = presentBits;
        copy.mergeFrom(message);
        return copy;
    }

    @Override
    public final BaseBuilder mergeFromMessage(BaseMessage message) {
        mergeFrom((IntValueMessage) message);
        return this;
    }

    public final void mergeFrom(IntValueMessage message) {
        // Merging the default instance changes nothing, not even extensions or unknown fields.
        if (message == IntValueMessage.DEFAULT_INSTANCE) {
            return;
        }
        if ((message.bitField & 1) == 1) {
            int newValue = message.value;
            this.bitField |= 1;
            this.value = newValue;
        }
        mergeExtensionFields(message);
        // Unknown fields are appended after the builder's own, not replaced.
        this.unknownFields = this.unknownFields.concat(message.unknownFields);
    }

    @Override
    public final BuiltMessage.Builder mergeFromInput(ProtoInput input, ProtoExtensions extensions) throws InvalidProtocolBufferException {
        IntValueMessage partial = null;
        IntValueMessage parsed;
        try {
            try {
                if (false) {
                    throw (InvalidProtocolBufferException) null;
                }
                IntValueMessage.PARSER.getClass();
                parsed = new IntValueMessage(input, extensions);
            } catch (InvalidProtocolBufferException e) {
                // The exception's i field holds the message as far as it was parsed, if anything
                // was read.
                partial = (IntValueMessage) e.i;
                throw e;
            }
        } catch (Throwable e) {
            // keep whatever was read before the failure
            if (partial != null) {
                mergeFrom(partial);
            }
            throw e;
        }
        // Reached only when parsing succeeded, so the full message is merged.
        mergeFrom(parsed);
        return this;
    }
}
