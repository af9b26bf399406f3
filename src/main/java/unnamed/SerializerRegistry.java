/*
 * Builds four serializer caches once at class load: two over plain lookups and two over keyed
 * lookups, with each pair built from byte codes 18 and 19.
 */
package unnamed;

public abstract class SerializerRegistry {
   public static final SerializerCache cache;
   public static final SerializerCache secondCache;
   public static final KeyedSerializerCache keyedCache;
   public static final KeyedSerializerCache secondKeyedCache;

   static {
      SerializerLookup lookup = new SerializerLookup((byte)18);
      // The flag is read once, so all four caches share one backing. When set, each cache is a
      // ValueBackedCache. Otherwise plain lookups get MapBackedCache and keyed lookups get
      // ModuleRegistration.
      boolean useValueCache = PlatformFlags.useValueCache;
      cache = useValueCache ? new ValueBackedCache(lookup) : new MapBackedCache(lookup, (byte)0);
      SerializerLookup secondLookup = new SerializerLookup((byte)19);
      secondCache = useValueCache ? new ValueBackedCache(secondLookup) : new MapBackedCache(secondLookup, (byte)0);
      KeyedSerializerLookup keyedLookup = new KeyedSerializerLookup((byte)18);
      keyedCache = useValueCache ? new ValueBackedCache(keyedLookup) : new ModuleRegistration(keyedLookup);
      KeyedSerializerLookup secondKeyedLookup = new KeyedSerializerLookup((byte)19);
      secondKeyedCache = useValueCache ? new ValueBackedCache(secondKeyedLookup) : new ModuleRegistration(secondKeyedLookup);
   }
}
