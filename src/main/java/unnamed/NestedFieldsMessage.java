/*
 * Parses, sizes and writes a message with five optional nested message fields, using the protobuf
 * wire format. The parsing constructor reads tags until the end of input and records each field's
 * presence in bitField0. Repeated occurrences of a field are merged into the value read earlier,
 * and unrecognised fields are kept as raw bytes. writeTo and getSerializedSize walk the same
 * presence bits in field order, and both the size and the initialization check are cached in memo
 * fields.
 */
package unnamed;

import java.io.IOException;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public  final class NestedFieldsMessage extends ProtoLiteMessage
implements NestedFieldsMessageOrBuilder {
  public static final ByteWrapper PARSER = new ByteWrapper((byte) 0x2);

  public static final NestedFieldsMessage DEFAULT_INSTANCE = new NestedFieldsMessage();

  /**
   * -1 means not yet computed; isInitialized stores 1 once it has run.
   */
  public byte memoizedIsInitialized = -0x1;
  /**
   * -1 means not yet computed; getSerializedSize fills it on first call.
   */
  public int memoizedSerializedSize = -0x1;
  public final ByteSequence unknownFields;
  public FirstFieldMessage firstField;
  public CommonFieldMessage secondField;
  public CommonFieldMessage thirdField;
  public CommonFieldMessage fourthField;
  public CommonFieldMessage fifthField;
  /**
   * Presence bits: 0x1 through 0x10 mark fields 1 through 5, e.g. 0x5 means fields 1 and 3 are
   * set.
   */
  public int bitField0;

  static {
    DEFAULT_INSTANCE.firstField = FirstFieldMessage.DEFAULT_INSTANCE;
    DEFAULT_INSTANCE.secondField = CommonFieldMessage.DEFAULT_INSTANCE;
    DEFAULT_INSTANCE.thirdField = CommonFieldMessage.DEFAULT_INSTANCE;
    DEFAULT_INSTANCE.fourthField = CommonFieldMessage.DEFAULT_INSTANCE;
    DEFAULT_INSTANCE.fifthField = CommonFieldMessage.DEFAULT_INSTANCE;
  }

  /**
   * Each field starts at its sub-message default, so an absent field reads as the default
   * instance, not null.
   */
  public NestedFieldsMessage(CodedInput input, ExtensionLookup extensionRegistry)
      throws InvalidProtocolBufferException {
    firstField = FirstFieldMessage.DEFAULT_INSTANCE;
    secondField = CommonFieldMessage.DEFAULT_INSTANCE;
    thirdField = CommonFieldMessage.DEFAULT_INSTANCE;
    fourthField = CommonFieldMessage.DEFAULT_INSTANCE;
    fifthField = CommonFieldMessage.DEFAULT_INSTANCE;
    ByteSequenceOutput unknownFieldsOutput = new ByteSequenceOutput();
    CodedOutput unknownFieldsCodedOutput = CodedOutput.newInstance(unknownFieldsOutput, 1);
    boolean done = false;
    try {
      while (!done) {
        // Tags follow the protobuf rule of field number shifted left 3, ORed with wire type 2 for
        // a nested message: field 1 gives 10, field 2 gives 18, up to field 5, which gives 42.
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 means the input has no more fields.
          case 0:
            done = true;
            break;
          case 10: {
            FirstFieldMessageBuilder subBuilder = null;
            // If field 1 was already seen, the earlier value is loaded into a builder so the new
            // occurrence merges into it instead of replacing it.
            if (((bitField0 & 0x00000001) == 0x00000001)) {
              subBuilder = new FirstFieldMessageBuilder();
              subBuilder.mergeFrom(firstField);
            }
            firstField = (FirstFieldMessage) input.readMessage(FirstFieldMessage.PARSER, extensionRegistry);
            // The builder holds the earlier value, so merging the new one and calling buildPartial
            // yields the combined message.
            if (subBuilder != null) {
              subBuilder.mergeFrom(firstField);
              firstField = subBuilder.buildPartial();
            }
            bitField0 |= 0x00000001;
            break;
          }
          case 18: {
            CommonFieldMessageBuilder subBuilder = null;
            if (((bitField0 & 0x00000002) == 0x00000002)) {
              subBuilder = CommonFieldMessage.newBuilder(secondField);
            }
            secondField = (CommonFieldMessage) input.readMessage(CommonFieldMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(secondField);
              secondField = subBuilder.buildPartial();
            }
            bitField0 |= 0x00000002;
            break;
          }
          case 26: {
            CommonFieldMessageBuilder subBuilder = null;
            if (((bitField0 & 0x00000004) == 0x00000004)) {
              subBuilder = CommonFieldMessage.newBuilder(thirdField);
            }
            thirdField = (CommonFieldMessage) input.readMessage(CommonFieldMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(thirdField);
              thirdField = subBuilder.buildPartial();
            }
            bitField0 |= 0x00000004;
            break;
          }
          case 34: {
            CommonFieldMessageBuilder subBuilder = null;
            if (((bitField0 & 0x00000008) == 0x00000008)) {
              subBuilder = CommonFieldMessage.newBuilder(fourthField);
            }
            fourthField = (CommonFieldMessage) input.readMessage(CommonFieldMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(fourthField);
              fourthField = subBuilder.buildPartial();
            }
            bitField0 |= 0x00000008;
            break;
          }
          case 42: {
            CommonFieldMessageBuilder subBuilder = null;
            if (((bitField0 & 0x00000010) == 0x00000010)) {
              subBuilder = CommonFieldMessage.newBuilder(fifthField);
            }
            fifthField = (CommonFieldMessage) input.readMessage(CommonFieldMessage.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(fifthField);
              fifthField = subBuilder.buildPartial();
            }
            bitField0 |= 0x00000010;
            break;
          }
          default: {
            // Unknown fields are copied into unknownFields; stop when they cannot be skipped
            if (!input.skipField(tag, unknownFieldsCodedOutput)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is stored on the exception before it is rethrown.
      e.i = this;
      throw e;
    } catch (IOException e) {
      // Any other I/O error is rewrapped as InvalidProtocolBufferException with the same message,
      // so callers handle one exception type.
      InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
      wrapped.i = this;
      throw wrapped;
    } finally {
      try {
        unknownFieldsCodedOutput.flush();
      } catch (IOException e) {
      } finally {
        // Assigned in a finally block so the final field is set on every path, including failed
        // parses and a failing flush.
        unknownFields = unknownFieldsOutput.toByteSequence();
      }
    }
  }

  /**
   * Fields and presence bits stay at Java defaults; only unknownFields is set, to the empty
   * sequence.
   */
  public NestedFieldsMessage() {
    unknownFields = ByteSequence.EMPTY;
  }

  /**
   * Takes only the unknown fields from the builder; other fields and bitField0 keep their Java
   * defaults in this constructor.
   */
  public NestedFieldsMessage(NestedFieldsMessageBuilder builder) {
    this.unknownFields = builder.unknownFields;
  }

  @Override
  public final LiteMessageContract.Builder newBuilderForType() {
    return NestedFieldsMessageBuilder.create();
  }

  @Override
  public final LiteMessageContract.Builder toBuilder() {
    // Returns a fresh builder that already holds a merged copy of this message's state.
    NestedFieldsMessageBuilder builder = NestedFieldsMessageBuilder.create();
    builder.mergeFrom(this);
    return builder;
  }

  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No required fields are checked, so the first call always records and returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void writeTo(CodedOutput output) {
    // Called first so the size is computed and cached before any field is written.
    getSerializedSize();
    // Fields are written in number order, only where their presence bit is set, e.g. bitField0 =
    // 0x5 writes fields 1 and 3.
    if (((bitField0 & 0x00000001) == 0x00000001)) {
      output.writeMessage(1, firstField);
    }
    if (((bitField0 & 0x00000002) == 0x00000002)) {
      output.writeMessage(2, secondField);
    }
    if (((bitField0 & 0x00000004) == 0x00000004)) {
      output.writeMessage(3, thirdField);
    }
    if (((bitField0 & 0x00000008) == 0x00000008)) {
      output.writeMessage(4, fourthField);
    }
    if (((bitField0 & 0x00000010) == 0x00000010)) {
      output.writeMessage(5, fifthField);
    }
    // Unknown fields go last, as the raw bytes captured during parsing.
    output.writeRawBytes(unknownFields);
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // A cached size is returned as is; it is computed only on the first call.
    if (size != -0x1) return size;

    size = 0;
    if (((bitField0 & 0x00000001) == 0x00000001)) {
      size += CodedOutput
        .computeMessageSize(1, firstField);
    }
    if (((bitField0 & 0x00000002) == 0x00000002)) {
      size += CodedOutput
        .computeMessageSize(2, secondField);
    }
    if (((bitField0 & 0x00000004) == 0x00000004)) {
      size += CodedOutput
        .computeMessageSize(3, thirdField);
    }
    if (((bitField0 & 0x00000008) == 0x00000008)) {
      size += CodedOutput
        .computeMessageSize(4, fourthField);
    }
    if (((bitField0 & 0x00000010) == 0x00000010)) {
      size += CodedOutput
        .computeMessageSize(5, fifthField);
    }
    // Raw unknown bytes count once each, so the total is the sum of the present fields' encoded
    // sizes plus that length.
    size += unknownFields.size();
    memoizedSerializedSize = size;
    return size;
  }
}
