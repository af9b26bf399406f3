/*
 * Message with a source field, a secondary field, a message list and an int list, registered with
 * the message runtime through a shared default instance; bit 1 of zzb records that the source
 * field was set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProtoRootMessage extends ProtoMessageBase implements ProtoDispatchable
    {
        private static final ProtoRootMessage DEFAULT_INSTANCE = new ProtoRootMessage();

        private int zzb;

        private SourceMessage zzd;

        private SecondaryMessage zze;

        private MessageListField zzf = MessageArrayList.EMPTY;

        private IntListField zzg = IntArrayListImpl.EMPTY;

        static {
            registerDefaultInstance(ProtoRootMessage.class, DEFAULT_INSTANCE);
        }

        public static ImmutableListView newBuilder()
        {
            return (ImmutableListView) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * Answers the message runtime's requests: initialization state, schema info,
         * a new instance, a new builder or the default instance.
         */
        @Override
        public final Object dynamicMethod(int method, ProtoMessageBase argument)
        {
	       // Requests are numbered from 1: 1 gives initialization state 1, 3 schema info, 4 a new
	       // message, 5 a builder over the default instance and 6 the default instance itself. 2
	       // and every other value end in throw null, a NullPointerException.
	       switch (method - 1) {
	       case 0:
		      return (byte) 1;
	       case 2:
		      Object[] args = new Object[]{"", "", "", "", EntryMessage.class, "", EntryKindVerifier.INSTANCE};
                return new ProtoRawMessageInfo(DEFAULT_INSTANCE, "", args);
	       case 3:
		      return new ProtoRootMessage();
	       case 4:
		      return new ImmutableListView(DEFAULT_INSTANCE);
	       case 5:
		      return DEFAULT_INSTANCE;
	       default:
		      throw null;
	       }
	   }

        public final void setSourceField(SourceMessage sourceField)
        {
            this.zzd = sourceField;
            zzb |= 1;
        }

        public final void addAllItems(ArrayList values)
        {
            IntListField is = zzg;
            // An immutable list, such as the shared empty one, is first copied with capacity twice
            // its current size.
            if (!this.zzg.isMutable())
                this.zzg = is.copyWithCapacity(is.size() << 1);

            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                // Each element must be an EntryKind, and only its number is stored.
                EntryKind ts = (EntryKind)iterator.next();
                zzg.addInt(ts.number);
            }

        }
    }
