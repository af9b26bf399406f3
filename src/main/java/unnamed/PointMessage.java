/*
 * Protocol-buffer message with two optional int32 coordinates, x as field 1 and y as field 2.
 * bitField0 bits 0x1 and 0x2 record which of them are present. The stream constructor parses
 * fields and keeps unrecognized ones as raw bytes, and writeTo emits only present fields followed
 * by those bytes, so unknown data round-trips. Serialized size and initialization state are
 * memoized, with -1 meaning not yet computed.
 */
package unnamed;

import java.io.IOException;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public final class PointMessage extends BaseProtoMessage implements PointMessageOrBuilder {
  public static final MessageParser PARSER;
  
  public static final PointMessage DEFAULT_INSTANCE;
  
  public int bitField0;
  
  public int pointX_;
  
  public int pointY_;
  
  public final ByteSequence unknownFields;
  
  public byte memoizedIsInitialized = -1;
  
  public int memoizedSerializedSize = -1;
  
  public PointMessage(PointMessageBuilder builder) {
    this.unknownFields = builder.unknownFields;
  }
  
  public PointMessage() {
    this.pointX_ = 0;
    this.pointY_ = 0;
    this.unknownFields = ByteSequence.EMPTY;
  }
  
  public PointMessage(ProtoReader input) {
    this.pointX_ = 0;
    this.pointY_ = 0;
    ByteSequenceOutput struct = new ByteSequenceOutput();
    ProtoWriter unsafe = ProtoWriter.newInstance(struct, 1);
    boolean done = false;
    try {
      while (!done) {
        int tag = input.readTag();
        // Tag 0 marks end of input and stops the loop.
        if (tag != 0) {
          // A tag is the field number shifted left three bits plus the wire type, so 8 is field 1
          // and 16 is field 2, both as varints.
          if (tag == 8) {
            this.bitField0 |= 0x1;
            this.pointX_ = input.readInt32();
            continue;
          }
          if (tag == 16) {
            this.bitField0 |= 0x2;
            this.pointY_ = input.readInt32();
            continue;
          }
          // Other fields are copied to the unknown-field writer, and a false return from skipField
          // also ends parsing.
          if (input.skipField(tag, unsafe))
            continue; 
        }
        done = true;
      } 
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      // The message parsed so far is stored in the exception's i field before being rethrown
      // unchecked.
      invalidProtocolBufferException.i = this;
      throw sneakyThrow(invalidProtocolBufferException);
    } catch (IOException ioException) {
      // Plain I/O failures are wrapped in the protocol exception type with the same message.
      InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(ioException.getMessage());
      wrapped.i = this;
      throw sneakyThrow(wrapped);
    } finally {
      try {
        // Flushing moves buffered unknown bytes into struct before they are read out; a flush
        // failure is ignored.
        unsafe.flush();
      } catch (IOException iOException) {
      
      } finally {
        // Set in the inner finally, so unknown fields are kept even when parsing or flushing
        // fails.
        this.unknownFields = struct.toByteSequence();
      } 
    } 
  }
  
  @Override
  public final boolean isInitialized() {
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1)
      return true; 
    if (isInitialized == 0)
      return false; 
    // No field is required, so the first check succeeds and caches 1.
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  @Override
  public final void writeTo(ProtoWriter output) {
    // Called first so the size is cached before writing.
    getSerializedSize();
    if ((this.bitField0 & 0x1) == 1)
      output.writeInt32(1, this.pointX_); 
    if ((this.bitField0 & 0x2) == 2)
      output.writeInt32(2, this.pointY_); 
    output.writeRawBytes(this.unknownFields);
  }
  
  @Override
  public final int getSerializedSize() {
    // Example: with only x = 5 present, the size is one tag byte plus one varint byte, 2, plus the
    // unknown bytes. It is cached, and later calls return it unchanged even if the fields change.
    int size = this.memoizedSerializedSize;
    if (size != -1)
      return size; 
    size = 0;
    if ((this.bitField0 & 0x1) == 1)
      size += ProtoWriter.computeInt32Size(1, this.pointX_); 
    if ((this.bitField0 & 0x2) == 2)
      size += ProtoWriter.computeInt32Size(2, this.pointY_); 
    size += this.unknownFields.size();
    this.memoizedSerializedSize = size;
    return size;
  }
  
  @Override
  public final ProtoMessage.Builder newBuilderForType() {
    return new PointMessageBuilder();
  }
  
  @Override
  public final ProtoMessage.Builder toBuilder() {
    PointMessageBuilder builder = new PointMessageBuilder();
    builder.mergeFrom(this);
    return builder;
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  static {
    // The default instance has both coordinates 0 and no presence bits set.
    PARSER = new MessageParser((byte) 0);
    DEFAULT_INSTANCE = new PointMessage();
    DEFAULT_INSTANCE.pointX_ = 0;
    DEFAULT_INSTANCE.pointY_ = 0;
  }
}
