/*
 * Holds a protobuf-lite message with ten singular fields, two repeated message lists and two
 * repeated integer lists, plus extensions and unknown fields. The stream constructor decodes it
 * tag by tag. It merges repeated occurrences of singular message fields, accepts the integer lists
 * in both packed and unpacked form, and then freezes the lists and unknown fields. a() computes
 * and caches the encoded size, and e() relies on that call for the packed list's length before it
 * writes the fields in field-number order. bitField0 tracks whether each singular field is
 * present, and that drives the sizing, the writing and the required-field check in isInitialized.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public final class ProtoPayload2 extends BaseMessage implements ExtendedListener {
   public static final ByteWrapper PARSER_TAG = new ByteWrapper((byte)17);
   public static final ProtoPayload2 DEFAULT_INSTANCE = new ProtoPayload2();
   /**
    * Byte length of packedTagList's packed payload, set by a() and written by e() as the length
    * prefix; it stays -1 until a() runs.
    */
   public int packedTagsSize = -1;
   /**
    * Cached isInitialized result: -1 not yet checked, 0 false, 1 true.
    */
   public byte memoizedIsInitialized = -1;
   /**
    * Cached result of a(), -1 until first computed; nothing in this class resets it.
    */
   public int serializedSize = -1;
   public final UnknownFieldSet unknownFields;
   /**
    * Presence bits: 1 flagsValue, 2 codeD, 4 codeE, 8 nestedRecordA, 16 counterA, 32
    * nestedRecordB, 64 counterB, 128 extraRecord, 256 countO, 512 countP.
    */
   public int bitField0;
   public int flagsValue;
   public int codeD;
   public int codeE;
   public ProtoRecord nestedRecordA;
   public List itemsOne;
   public ProtoRecord nestedRecordB;
   public int counterB;
   public List itemList;
   public List packedTagList;
   public ProtoExtra extraRecord;
   public int countO;
   public int countP;
   public int counterA;
   public List packedFieldList;

   /**
    * Builds the bare default instance; its field defaults come from the initFields call in the
    * static block.
    */
   public ProtoPayload2() {
      this.unknownFields = UnknownFieldSet.i;
   }

   /**
    * Decodes a message from input, starting from the initFields defaults so that absent fields
    * keep them; unrecognized tags are collected into unknownFields through codedOutput.
    */
   public ProtoPayload2(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      this.initFields();
      UnknownFieldSetBuilder unknownFieldsOutput = new UnknownFieldSetBuilder();
      CodedOutputStream codedOutput = CodedOutputStream.v(unknownFieldsOutput, 1);
      // These bits mark which repeated lists were replaced by a fresh ArrayList during this parse,
      // so only those are appended to and later wrapped as unmodifiable: 32 itemsOne, 256
      // itemList, 512 packedTagList, 8192 packedFieldList.
      int mutableBitField0 = 0;
      boolean done = false;

      try {
         while (!done) {
            int tag = input.m();
            // Each tag is the field number shifted left by 3 plus the wire type. For example, 26
            // is field 3 with wire type 2 (length-delimited) and 8 is field 1 with type 0
            // (varint); tag 0 ends the loop.
            switch (tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  this.bitField0 |= 2;
                  this.codeD = input.j();
                  break;
               case 16:
                  this.bitField0 |= 4;
                  this.codeE = input.j();
                  break;
               case 26: {
                  ProtoRecordBuilder subBuilder = null;
                  // A second occurrence of field 3 is merged into the earlier value instead of
                  // replacing it, so values set only in the first copy survive.
                  if ((this.bitField0 & 8) == 8) {
                     subBuilder = ProtoRecord.newBuilder(this.nestedRecordA);
                  }

                  this.nestedRecordA = (ProtoRecord)input.f(ProtoRecord.PARSER, extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.nestedRecordA);
                     this.nestedRecordA = subBuilder.build();
                  }

                  this.bitField0 |= 8;
                  break;
               }
               case 34:
                  // Until this point the list is the shared empty list from initFields, which
                  // cannot be added to, so a new ArrayList is allocated on first use.
                  if ((mutableBitField0 & 32) != 32) {
                     this.itemsOne = new ArrayList();
                     mutableBitField0 |= 32;
                  }

                  this.itemsOne.add(input.f(ProtoItem.PARSER, extensionRegistry));
                  break;
               case 42: {
                  ProtoRecordBuilder subBuilder = null;
                  if ((this.bitField0 & 32) == 32) {
                     subBuilder = ProtoRecord.newBuilder(this.nestedRecordB);
                  }

                  this.nestedRecordB = (ProtoRecord)input.f(ProtoRecord.PARSER, extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.nestedRecordB);
                     this.nestedRecordB = subBuilder.build();
                  }

                  this.bitField0 |= 32;
                  break;
               }
               case 50: {
                  ProtoExtraBuilder subBuilder = null;
                  if ((this.bitField0 & 128) == 128) {
                     // The builder starts with both nested records at ProtoRecord's default before
                     // the previous extraRecord is merged in, mirroring the merge done for fields
                     // 3 and 5.
                     ProtoExtra previous = this.extraRecord;
                     subBuilder = new ProtoExtraBuilder();
                     subBuilder.secondaryRecord = subBuilder.primaryRecord = ProtoRecord.DEFAULT_INSTANCE;
                     subBuilder.mergeFrom(previous);
                  }

                  this.extraRecord = (ProtoExtra)input.f(ProtoExtra.PARSER, extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.extraRecord);
                     this.extraRecord = subBuilder.build();
                  }

                  this.bitField0 |= 128;
                  break;
               }
               case 56:
                  this.bitField0 |= 256;
                  this.countO = input.j();
                  break;
               case 64:
                  this.bitField0 |= 512;
                  this.countP = input.j();
                  break;
               case 72:
                  this.bitField0 |= 16;
                  this.counterA = input.j();
                  break;
               case 80:
                  this.bitField0 |= 64;
                  this.counterB = input.j();
                  break;
               case 88:
                  this.bitField0 |= 1;
                  this.flagsValue = input.j();
                  break;
               case 98:
                  if ((mutableBitField0 & 256) != 256) {
                     this.itemList = new ArrayList();
                     mutableBitField0 |= 256;
                  }

                  this.itemList.add(input.f(ProtoRecord.PARSER, extensionRegistry));
                  break;
               case 104:
                  if ((mutableBitField0 & 512) != 512) {
                     this.packedTagList = new ArrayList();
                     mutableBitField0 |= 512;
                  }

                  this.packedTagList.add(Integer.valueOf(input.j()));
                  break;
               // Tag 106 is field 13 with the length-delimited wire type: the packed encoding of
               // the same list that tag 104 fills one varint at a time. Both forms append to
               // packedTagList.
               case 106: {
                  int limit = input.d(input.j());
                  // Allocation also requires input.b() to be positive, the same test that guards
                  // the read loop below, so a run that reads no values allocates no list.
                  if ((mutableBitField0 & 512) != 512 && input.b() > 0) {
                     this.packedTagList = new ArrayList();
                     mutableBitField0 |= 512;
                  }

                  while (input.b() > 0) {
                     this.packedTagList.add(Integer.valueOf(input.j()));
                  }

                  input.c(limit);
                  break;
               }
               // Tags 248 and 250 are field 31 in varint and packed form, and both fill
               // packedFieldList.
               case 248:
                  if ((mutableBitField0 & 8192) != 8192) {
                     this.packedFieldList = new ArrayList();
                     mutableBitField0 |= 8192;
                  }

                  this.packedFieldList.add(Integer.valueOf(input.j()));
                  break;
               case 250: {
                  int limit = input.d(input.j());
                  if ((mutableBitField0 & 8192) != 8192 && input.b() > 0) {
                     this.packedFieldList = new ArrayList();
                     mutableBitField0 |= 8192;
                  }

                  while (input.b() > 0) {
                     this.packedFieldList.add(Integer.valueOf(input.j()));
                  }

                  input.c(limit);
                  break;
               }
               default:
                  // parseUnknownField receives codedOutput, whose collected bytes become
                  // unknownFields; a false return stops parsing.
                  if (!this.parseUnknownField(input, codedOutput, extensionRegistry, tag)) {
                     done = true;
                  }
                  break;
            }
         }
      } catch (Exception e) {
         // parse failures carry this partially parsed message
         if (e instanceof InvalidProtocolBufferException) {
            ((InvalidProtocolBufferException)e).i = this;
            throw rethrowUnchecked(e);
         }

         // Other IOExceptions are wrapped so that I/O failures also surface as
         // InvalidProtocolBufferException carrying the partial message.
         if (e instanceof IOException) {
            InvalidProtocolBufferException exception = new InvalidProtocolBufferException(e.getMessage());
            exception.i = this;
            throw rethrowUnchecked(exception);
         }

         throw rethrowUnchecked(e);
      } finally {
         // Runs even when parsing fails, so the partial message attached to the exception also
         // exposes read-only lists.
         if ((mutableBitField0 & 32) == 32) {
            this.itemsOne = Collections.unmodifiableList(this.itemsOne);
         }

         if ((mutableBitField0 & 256) == 256) {
            this.itemList = Collections.unmodifiableList(this.itemList);
         }

         if ((mutableBitField0 & 512) == 512) {
            this.packedTagList = Collections.unmodifiableList(this.packedTagList);
         }

         if ((mutableBitField0 & 8192) == 8192) {
            this.packedFieldList = Collections.unmodifiableList(this.packedFieldList);
         }

         // An IOException from codedOutput.E() is swallowed and any other exception propagates;
         // either way unknownFields is still built from what was collected.
         try {
            codedOutput.E();
         } catch (Exception e) {
            if (!(e instanceof IOException)) {
               throw rethrowUnchecked(e);
            }
         } finally {
            this.unknownFields = unknownFieldsOutput.build();
         }

         this.makeImmutable();
      }
   }

   /**
    * Sums the tagged size of each present field, each list element, the packed list, the
    * extensions and the unknown fields, then caches the total. It also sets packedTagsSize as a
    * side effect, which e() depends on.
    */
   @Override
   public final int a() {
      int size = this.serializedSize;
      if (size != -1) {
         return size;
      }

      size = 0;
      if ((this.bitField0 & 2) == 2) {
         size += CodedOutputStream.h(1, this.codeD);
      }

      if ((this.bitField0 & 4) == 4) {
         size += CodedOutputStream.h(2, this.codeE);
      }

      if ((this.bitField0 & 8) == 8) {
         size += CodedOutputStream.j(3, this.nestedRecordA);
      }

      // Repeated lists are counted by length rather than by presence bits, so an empty list adds
      // nothing.
      for (int i = 0; i < this.itemsOne.size(); ++i) {
         size += CodedOutputStream.j(4, (MessageLite)this.itemsOne.get(i));
      }

      if ((this.bitField0 & 32) == 32) {
         size += CodedOutputStream.j(5, this.nestedRecordB);
      }

      if ((this.bitField0 & 128) == 128) {
         size += CodedOutputStream.j(6, this.extraRecord);
      }

      if ((this.bitField0 & 256) == 256) {
         size += CodedOutputStream.h(7, this.countO);
      }

      if ((this.bitField0 & 512) == 512) {
         size += CodedOutputStream.h(8, this.countP);
      }

      if ((this.bitField0 & 16) == 16) {
         size += CodedOutputStream.h(9, this.counterA);
      }

      if ((this.bitField0 & 64) == 64) {
         size += CodedOutputStream.h(10, this.counterB);
      }

      if ((this.bitField0 & 1) == 1) {
         size += CodedOutputStream.h(11, this.flagsValue);
      }

      for (int i = 0; i < this.itemList.size(); ++i) {
         size += CodedOutputStream.j(12, (MessageLite)this.itemList.get(i));
      }

      int dataSize = 0;
      for (int i = 0; i < this.packedTagList.size(); ++i) {
         dataSize += CodedOutputStream.i((Integer)this.packedTagList.get(i));
      }

      size += dataSize;
      // An empty packed list adds nothing at all. Otherwise 1 byte is added for tag 106, which is
      // below 128 and fits in one varint byte, plus the size of the length prefix.
      if (!this.packedTagList.isEmpty()) {
         size++;
         size += CodedOutputStream.i(dataSize);
      }

      this.packedTagsSize = dataSize;
      dataSize = 0;

      for (int i = 0; i < this.packedFieldList.size(); ++i) {
         dataSize += CodedOutputStream.i((Integer)this.packedFieldList.get(i));
      }

      // packedFieldList is written unpacked, each value with its own tag 248. Since 248 exceeds
      // 127 it needs two varint bytes, so the shift adds 2 bytes per element, for example 6 for
      // three values.
      size += dataSize + (this.packedFieldList.size() << 1);
      size += this.extensionsSerializedSize();
      size += this.unknownFields.size();
      this.serializedSize = size;
      return size;
   }

   @Override
   public final MessageLite b() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Returns a new builder pre-filled by merging this message into it; f() below returns an empty
    * one.
    */
   @Override
   public final MessageLite.Builder d() {
      ProtoPayloadBuilder builder = ProtoPayloadBuilder.create();
      builder.mergeFrom(this);
      return builder;
   }

   @Override
   public final void e(CodedOutputStream output) {
      // Sizes are computed first because that sets packedTagsSize, written below as the packed
      // length; without this call a fresh message would pass the initial -1.
      this.a();
      ModuleRegistration extensionWriter = new ModuleRegistration(this);
      if ((this.bitField0 & 2) == 2) {
         output.I(1, this.codeD);
      }

      if ((this.bitField0 & 4) == 4) {
         output.I(2, this.codeE);
      }

      if ((this.bitField0 & 8) == 8) {
         output.K(3, this.nestedRecordA);
      }

      for (int i = 0; i < this.itemsOne.size(); ++i) {
         output.K(4, (MessageLite)this.itemsOne.get(i));
      }

      if ((this.bitField0 & 32) == 32) {
         output.K(5, this.nestedRecordB);
      }

      if ((this.bitField0 & 128) == 128) {
         output.K(6, this.extraRecord);
      }

      if ((this.bitField0 & 256) == 256) {
         output.I(7, this.countO);
      }

      if ((this.bitField0 & 512) == 512) {
         output.I(8, this.countP);
      }

      if ((this.bitField0 & 16) == 16) {
         output.I(9, this.counterA);
      }

      if ((this.bitField0 & 64) == 64) {
         output.I(10, this.counterB);
      }

      if ((this.bitField0 & 1) == 1) {
         output.I(11, this.flagsValue);
      }

      for (int i = 0; i < this.itemList.size(); ++i) {
         output.K(12, (MessageLite)this.itemList.get(i));
      }

      // The tag and length are emitted only for a non-empty list, matching the sizing in a(); J
      // then receives each value without a field number.
      if (this.packedTagList.size() > 0) {
         output.R(106);
         output.R(this.packedTagsSize);
      }

      for (int i = 0; i < this.packedTagList.size(); ++i) {
         output.J((Integer)this.packedTagList.get(i));
      }

      for (int i = 0; i < this.packedFieldList.size(); ++i) {
         output.I(31, (Integer)this.packedFieldList.get(i));
      }

      // Extensions come after every declared field and unknown fields come last, the same order in
      // which a() adds their sizes.
      extensionWriter.writeUntil(19000, output);
      output.N(this.unknownFields);
   }

   @Override
   public final MessageLite.Builder f() {
      return ProtoPayloadBuilder.create();
   }

   /**
    * Requires codeE (bit 4) to be present, every present nested message and every list element to
    * be initialized, and the extensions to be initialized; the answer is cached in
    * memoizedIsInitialized.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      }

      if (isInitialized == 0) {
         return false;
      }

      if ((this.bitField0 & 4) != 4) {
         this.memoizedIsInitialized = 0;
         return false;
      }

      if ((this.bitField0 & 8) == 8 && !this.nestedRecordA.isInitialized()) {
         this.memoizedIsInitialized = 0;
         return false;
      }

      for (int i = 0; i < this.itemsOne.size(); ++i) {
         if (!((ProtoItem)this.itemsOne.get(i)).isInitialized()) {
            this.memoizedIsInitialized = 0;
            return false;
         }
      }

      if ((this.bitField0 & 32) == 32 && !this.nestedRecordB.isInitialized()) {
         this.memoizedIsInitialized = 0;
         return false;
      }

      for (int i = 0; i < this.itemList.size(); ++i) {
         if (!((ProtoRecord)this.itemList.get(i)).isInitialized()) {
            this.memoizedIsInitialized = 0;
            return false;
         }
      }

      if ((this.bitField0 & 128) == 128 && !this.extraRecord.isInitialized()) {
         this.memoizedIsInitialized = 0;
         return false;
      }

      if (!this.extensionsInitialized()) {
         this.memoizedIsInitialized = 0;
         return false;
      }

      this.memoizedIsInitialized = 1;
      return true;
   }

   /**
    * Sets the defaults for absent fields. nestedRecordB is assigned nestedRecordA, which at this
    * point is ProtoRecord.DEFAULT_INSTANCE, and all four lists share one immutable empty list.
    */
   public final void initFields() {
      this.flagsValue = 518;
      this.codeD = 2054;
      this.codeE = 0;
      this.nestedRecordA = ProtoRecord.DEFAULT_INSTANCE;
      this.counterA = 0;
      List emptyList = Collections.EMPTY_LIST;
      this.itemsOne = emptyList;
      this.nestedRecordB = this.nestedRecordA;
      this.counterB = 0;
      this.itemList = emptyList;
      this.packedTagList = emptyList;
      this.extraRecord = ProtoExtra.DEFAULT_INSTANCE;
      this.countO = 0;
      this.countP = 0;
      this.packedFieldList = emptyList;
   }

   public ProtoPayload2(ProtoPayloadBuilder builder) {
      super(builder);
      this.unknownFields = builder.unknownFields;
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      // The no-argument constructor skips initFields, so the shared default instance gets its
      // field defaults here; without this its lists would be null and a() would throw.
      DEFAULT_INSTANCE.initFields();
   }
}
