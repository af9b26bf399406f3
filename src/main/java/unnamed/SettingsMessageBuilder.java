/*
 * Builds settings protocol-buffer messages, with presence bits for three submessage fields and a
 * list of items. Merging combines submessages field by field and appends items, copying a shared
 * list before changing it. buildPartial copies the state into a message and freezes the list.
 * build also checks that required fields are set. Parsing merges whatever was read, even when
 * parsing fails partway.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

public final class SettingsMessageBuilder extends MessageBuilderBase implements SettingsMessageOrBuilder {
   /**
    * Bits 1, 2 and 4 mark typeInfo, valueInfo and accessInfo as set; bit 8 means items is a
    * mutable list that belongs to this builder.
    */
   public int bitField;
   public TypeInfoMessage typeInfo;
   public ValueInfoMessage valueInfo;
   public AccessInfoMessage accessInfo;
   public List items;

   public static SettingsMessageBuilder create() {
      SettingsMessageBuilder builder = new SettingsMessageBuilder();
      // Starts every field at its default instance and with an empty list, so merging never meets
      // null.
      builder.typeInfo = TypeInfoMessage.DEFAULT_INSTANCE;
      builder.valueInfo = ValueInfoMessage.DEFAULT_INSTANCE;
      builder.accessInfo = AccessInfoMessage.DEFAULT_INSTANCE;
      builder.items = Collections.emptyList();
      return builder;
   }

   @Override
   public final AbstractMessageBuilder mergeFrom(GeneratedMessageBase message) {
      SettingsMessage other = (SettingsMessage)message;
      this.mergeFromMessage(other);
      return this;
   }

   public final void mergeFromMessage(SettingsMessage other) {
      // Merging the default message changes nothing, so it returns at once.
      if (other == SettingsMessage.DEFAULT_INSTANCE) {
         return;
      }

      if ((other.bitField & 1) == 1) {
         TypeInfoMessage incoming = other.typeInfo;
         TypeInfoMessage current;
         // A non-default value that is already set is merged with the incoming one; otherwise the
         // incoming value replaces it.
         if ((this.bitField & 1) == 1 && (current = this.typeInfo) != TypeInfoMessage.DEFAULT_INSTANCE) {
            TypeInfoBuilder merger = new TypeInfoBuilder();
            // Starts the sub-builder with an empty list before merging into it.
            merger.entries = StringListHolder.EMPTY;
            merger.mergeFrom(current);
            merger.mergeFrom(incoming);
            current = merger.buildPartial();
            this.typeInfo = current;
         } else {
            this.typeInfo = incoming;
         }

         this.bitField |= 1;
      }

      if ((other.bitField & 2) == 2) {
         ValueInfoMessage incoming = other.valueInfo;
         ValueInfoMessage current;
         if ((this.bitField & 2) == 2 && (current = this.valueInfo) != ValueInfoMessage.DEFAULT_INSTANCE) {
            ValueInfoBuilder merger = new ValueInfoBuilder();
            merger.entries = Collections.emptyList();
            merger.mergeFrom(current);
            merger.mergeFrom(incoming);
            current = merger.buildPartial();
            this.valueInfo = current;
         } else {
            this.valueInfo = incoming;
         }

         this.bitField |= 2;
      }

      if ((other.bitField & 4) == 4) {
         AccessInfoMessage incoming = other.accessInfo;
         AccessInfoMessage current;
         if ((this.bitField & 4) == 4 && (current = this.accessInfo) != AccessInfoMessage.DEFAULT_INSTANCE) {
            AccessInfoBuilder merger = AccessInfoBuilder.create();
            merger.mergeFrom(current);
            merger.mergeFrom(incoming);
            current = merger.buildPartial();
            this.accessInfo = current;
         } else {
            this.accessInfo = incoming;
         }

         this.bitField |= 4;
      }

      if (!other.items.isEmpty()) {
         if (this.items.isEmpty()) {
            // Shares the other message's list and clears bit 8, so that a later append copies it
            // first.
            this.items = other.items;
            this.bitField &= -9;
         } else {
            if ((this.bitField & 8) != 8) {
               // The first append makes a private copy of the list, so lists shared with built
               // messages are never changed.
               this.items = new ArrayList(this.items);
               this.bitField |= 8;
            }

            this.items.addAll(other.items);
         }
      }

      this.mergeExtensionFields(other);
      // Keeps unknown fields from both sides, with this builder's first.
      this.unknownFields = this.unknownFields.concat(other.unknownFields);
   }

   public final SettingsMessage buildPartial() {
      SettingsMessage result = new SettingsMessage(this);
      // Carries presence bits 1, 2 and 4 into the message; for example, bits 0b1101 give 0b101,
      // and bit 8 is not carried.
      int fromBits = this.bitField;
      int toBits = 1;
      if ((fromBits & 1) != 1) {
         toBits = 0;
      }

      result.typeInfo = this.typeInfo;
      if ((fromBits & 2) == 2) {
         toBits |= 2;
      }

      result.valueInfo = this.valueInfo;
      if ((fromBits & 4) == 4) {
         toBits |= 4;
      }

      result.accessInfo = this.accessInfo;
      if ((fromBits & 8) == 8) {
         // Freezes the private list and gives up ownership, so a later merge copies it again
         // instead of changing the built message.
         this.items = Collections.unmodifiableList(this.items);
         this.bitField &= -9;
      }

      result.items = this.items;
      result.bitField = toBits;
      return result;
   }

   @Override
   public final ProtoMessage build() {
      SettingsMessage result = this.buildPartial();
      // Fails if any required field is missing; buildPartial itself does not check.
      if (result.isInitialized()) {
         return result;
      } else {
         throw new UninitializedMessageException();
      }
   }

   @Override
   public final Object clone() {
      SettingsMessageBuilder copy = create();
      // Copies through a built message, so the clone shares frozen data and makes its own copies
      // when it next changes.
      copy.mergeFromMessage(this.buildPartial());
      return copy;
   }

   @Override
   public final ProtoMessage.Builder parsePartialFrom(ProtoInputReader input, ProtoExtensionRegistry extensionRegistry) throws InvalidProtocolBufferException {
      SettingsMessage unfinished = null;

      SettingsMessage parsed;
      try {
         try {
            parsed = new SettingsMessage(input, extensionRegistry);
         } catch (InvalidProtocolBufferException exception) {
            // The exception carries the partly parsed message.
            unfinished = (SettingsMessage)exception.i;
            throw exception;
         }
      } finally {
         if (unfinished != null) {
            // Merges the partial result before the exception propagates, so the builder keeps
            // whatever was read.
            this.mergeFromMessage(unfinished);
         }
      }

      this.mergeFromMessage(parsed);
      return this;
   }
}
