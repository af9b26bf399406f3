/*
 * Holds a protobuf-lite message with two integer fields, built through TypedSettingsProtoBuilder
 * from the default instance registered when the class loads.
 */
package unnamed;

public final class TypedSettingsProto extends ProtoMessageBase implements ProtoDispatchable {
   private static final TypedSettingsProto DEFAULT_INSTANCE;
   private int bitField0;
   private int type;
   private int value;

   public static TypedSettingsProtoBuilder newBuilder() {
      return (TypedSettingsProtoBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   /**
    * The switch runs on method minus 1: method 1 returns 1, 3 a MessageInfo, 4 a new instance, 5 a
    * builder and 6 the default instance. Any other value, including 2, throws
    * NullPointerException.
    */
   @Override
   public final Object dispatchOperation(int method, ProtoMessageBase argument) {
      switch (method - 1) {
         case 0:
            return (byte)1;
         case 2:
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", TypeFieldVerifier.INSTANCE, ""});
         case 3:
            return new TypedSettingsProto();
         case 4:
            return new TypedSettingsProtoBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            throw null;
      }
   }

   public final void setValue(int value) {
      this.bitField0 |= 2;
      this.value = value;
   }

   /**
    * Stores the argument minus one, so setType(3) keeps 2, and marks bit 1 as present; setValue
    * uses bit 2.
    */
   public final void setType(int value) {
      this.type = value - 1;
      this.bitField0 |= 1;
   }

   static {
      TypedSettingsProto defaultInstance = new TypedSettingsProto();
      DEFAULT_INSTANCE = defaultInstance;
      ProtoMessageBase.registerDefault(TypedSettingsProto.class, defaultInstance);
   }
}
