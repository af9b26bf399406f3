/*
 * Message type holding one repeated items field; the static block creates and registers the shared
 * default instance that newMessage hands out.
 */
package unnamed;

public final class SettingsProto extends ProtoMessageBase implements ProtoDispatchable {
   private static final SettingsProto DEFAULT_INSTANCE;
   private RepeatedField items = ProtoArrayList.EMPTY;

   static {
      SettingsProto instance = new SettingsProto();
      DEFAULT_INSTANCE = instance;
      ProtoMessageBase.registerDefaultInstance(SettingsProto.class, instance);
   }

   @Override
   public final Object newMessage(int method, ProtoMessageBase other) {
      // Dispatch on method: 1 returns 1, 3 builds message info, 4 a fresh instance, 5 a factory
      // over the default and 6 the default itself. Method 2 and all other values reach throw null,
      // which raises a NullPointerException.
      int step = method - 1;
      if (step != 0) {
         if (step != 2) {
            if (step != 3) {
               if (step != 4) {
                  if (step != 5) {
                     throw null;
                  }
                  return DEFAULT_INSTANCE;
               }
               return new ProtoDefaultFactory(DEFAULT_INSTANCE);
            }
            return new SettingsProto();
         }
         Object[] fieldInfo = new Object[]{""};
         return new ProtoRawMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
      }
      return (byte) 1;
   }
}
