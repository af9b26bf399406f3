/*
 * Session record of details, an optional background time and an optional process data map, with
 * value equality and serialization support. One constructor takes the values directly. The other
 * takes a bit mask of which fields were read and requires the first of them. copy builds a new
 * instance and keeps the current value for each field whose mask bit is set.
 */
package unnamed;

import java.util.Map;

@SerializableAnnotation2
public final class SessionData2 {
    public final SessionDetails sessionDetails;
    public final BackgroundTimeInfo backgroundTime;
    public final Map processDataMap;
    /**
     * Only the third slot, for processDataMap, holds a lazily built serializer; the first two are
     * null.
     */
    public static final LazySerializer[] childSerializers = new LazySerializer[]{null, null, LazyFactories.lazyOf(2, new ChildSerializerFactory((byte) 26))};
    public static final SessionDataCompanion Companion = new SessionDataCompanion();

    public static SessionData2 copy(SessionData2 sessionData2, SessionDetails sessionDetails, BackgroundTimeInfo backgroundTimeInfo, Map map, int mask) {
        // Bits 1, 2 and 4 mean keep this instance's sessionDetails, backgroundTime and
        // processDataMap. For example, mask 5 keeps the details and the map but takes the passed
        // background time.
        if ((mask & 1) != 0) {
            sessionDetails = sessionData2.sessionDetails;
        }

        if ((mask & 2) != 0) {
            backgroundTimeInfo = sessionData2.backgroundTime;
        }

        if ((mask & 4) != 0) {
            map = sessionData2.processDataMap;
        }

        return new SessionData2(sessionDetails, backgroundTimeInfo, map);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionData2)) {
            return false;
        } else {
            SessionData2 other = (SessionData2) o;
            if (!ObjectEquality.areEqual(this.sessionDetails, other.sessionDetails)) {
                return false;
            } else if (!ObjectEquality.areEqual(this.backgroundTime, other.backgroundTime)) {
                return false;
            } else {
                return ObjectEquality.areEqual(this.processDataMap, other.processDataMap);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes with factor 31, counting a null background or map as 0. For
        // example, details hashing to 1 with both others null gives (1*31 + 0)*31 + 0 = 961.
        int result = this.sessionDetails.hashCode() * 31;
        BackgroundTimeInfo background = this.backgroundTime;
        int mapHash = 0;
        int backgroundHash;
        if (background == null) {
            backgroundHash = 0;
        } else {
            backgroundHash = background.hashCode();
        }

        result = (result + backgroundHash) * 31;
        Map map = this.processDataMap;
        if (map != null) {
            mapHash = map.hashCode();
        }

        return result + mapHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = (new StringBuilder("SessionData(sessionDetails=")).append(this.sessionDetails).append(", backgroundTime=").append(this.backgroundTime).append(", processDataMap=");
        return ReportJoiner.appendClosing(builder, this.processDataMap, ')');
    }

    public SessionData2(SessionDetails sessionDetails, BackgroundTimeInfo backgroundTimeInfo, Map map) {
        this.sessionDetails = sessionDetails;
        this.backgroundTime = backgroundTimeInfo;
        this.processDataMap = map;
    }

    public SessionData2(int seenMask, SessionDetails sessionDetails, BackgroundTimeInfo backgroundTime, Map processDataMap) {
        super();
        // Bit 1 marks sessionDetails as read and is required. Without it the missing-field helper
        // is called, and throw null ends the branch so no field is assigned.
        if (1 != (seenMask & 1)) {
            Bits.throwMissingFields(seenMask, 1, SessionDataSerializer.INSTANCE.getDescriptor());
            throw null;
        }

        this.sessionDetails = sessionDetails;
        // When bits 2 or 4 are clear, the matching optional field becomes null instead of taking
        // the passed value.
        if ((seenMask & 2) == 0) {
            this.backgroundTime = null;
        } else {
            this.backgroundTime = backgroundTime;
        }

        if ((seenMask & 4) == 0) {
            this.processDataMap = null;
        } else {
            this.processDataMap = processDataMap;
        }

    }
}
