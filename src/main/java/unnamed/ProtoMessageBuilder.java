/*
 * Builder for IntListMessage holding an optional int and a list of items. Bit 1 of bitField marks
 * the int as set, and bit 2 marks items as a mutable list this builder owns. A merge copies the
 * list only before appending to a list the builder doesn't own. Building freezes an owned list and
 * shares it with the result, so a later merge copies again first. Stream parsing merges whatever
 * message was read, even when parsing fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

public final class ProtoMessageBuilder extends LiteBuilderBase implements IntListMessageOrBuilder
    {
        public int bitField;

        public int intValue;

        public List items;

        /** Returns the message being built but does not check that it is initialized. */
        public final IntListMessage buildPartial()
        {
            IntListMessage result = new IntListMessage(this);

            int from_bitField = bitField;
            int to_bitField = 0;
            // Only bit 1 reaches the message; bit 2 is builder-only bookkeeping.
            if ((from_bitField & 1) == 1) {
                to_bitField |= 0x00000001;
            }

            result.intValue = intValue;
            if ((bitField & 2) == 2) {
                // Freezing and clearing bit 2 makes the next append copy instead of changing the
                // list the message now holds.
                items = Collections.unmodifiableList(items);
                bitField = (bitField & ~2);
            }

            result.items = items;

            result.bitField = to_bitField;
            return result;
        }

        /**
         * Merges the given message into the current message.
         */
        public final void mergeFromMessage(IntListMessage other)
        {
            if (other == IntListMessage.DEFAULT_INSTANCE)
                return;

            if ((other.bitField & 1) == 1) {
                intValue = other.intValue;
                bitField |= 1;
            }

            if (!other.items.isEmpty()) {
                // An empty own list is replaced by the other's list outright, with bit 2 cleared
                // because that list belongs to the other message.
                if (items.isEmpty()) {
                    items = other.items;
                    bitField &= ~2;
                } else {
                    // The list is copied once before the first append. Example: own [1] merged
                    // with other [2, 3] gives a new list [1, 2, 3] with bit 2 set.
                    if ((bitField & 2) != 2) {
                        items = new ArrayList(items);
                        bitField |= 2;
                    }
                    items.addAll(other.items);
                }
            }

            this.unknownFields = this.unknownFields.concat(other.unknownFields);
        }

        @Override
        public final LiteBuilderBase mergeFrom(LiteMessageBase other)
        {
            mergeFromMessage((IntListMessage)other);
            return this;
        }

        @Override
        public final Object clone()
        {
            ProtoMessageBuilder builder = new ProtoMessageBuilder();
            builder.items = Collections.emptyList();
            // buildPartial freezes this builder's list as well, so the clone and the original
            // share it until either one appends.
            builder.mergeFromMessage(buildPartial());
            return builder;
        }

        @Override
        public final LiteMessage build()
        {
            IntListMessage result = buildPartial();
            if (!result.isInitialized())
                throw new UninitializedMessageException();

            return result;
        }

        @Override
        public final LiteMessage.Builder mergeFromStream(ProtoInput input, ProtoExtensions extensionRegistry) throws InvalidProtocolBufferException
        {
            IntListMessage parsedMessage = null;
            try {
                IntListMessage parsedMessage$iv = new IntListMessage(input, extensionRegistry);
                parsedMessage = parsedMessage$iv;
            } catch (InvalidProtocolBufferException e) {
                // Kept so the finally block merges the message held by the exception before the
                // exception propagates.
                parsedMessage = (IntListMessage) e.i;
                throw e;
            } finally {
                // Whatever was parsed, even partially, is merged in.
                if (parsedMessage != null)
                    mergeFromMessage(parsedMessage);

            }
            return this;
        }
    }
