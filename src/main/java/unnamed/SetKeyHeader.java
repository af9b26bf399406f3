/*
 * Builds a space-separated list of name/version tokens. The list combines a fixed key set given at
 * construction with whatever entries the JsonEncoder currently holds. The fixed part is formatted
 * once in the constructor, and serializedKeys appends a snapshot of the encoder's entries on each
 * call.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SetKeyHeader implements Clock2 {

    public final String serializedKey;

    public final JsonEncoder jsonEncoder;

    public SetKeyHeader(Set set, JsonEncoder jsonEncoder) {
        this.serializedKey = formatSet(set);
        this.jsonEncoder = jsonEncoder;
    }

    /**
     * Example: entries (a,1) and (b,2) give "a/1 b/2" in the set's iteration order, with no
     * trailing space. An empty set gives an empty string.
     */
    public static String formatSet(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            KeyVersion next = (KeyVersion) it.next();
            sb.append(next.name);
            sb.append('/');
            sb.append(next.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // unnamed.Clock2
    public final String serializedKeys() {
        JsonEncoder jsonEncoder = this.jsonEncoder;
        Set unmodifiableSet;
        // The emptiness check is done while holding the monitor of the encoder's entries set.
        synchronized ((HashSet) jsonEncoder.entries) {
            unmodifiableSet = Collections.unmodifiableSet((HashSet) jsonEncoder.entries);
        }
        if (unmodifiableSet.isEmpty()) {
            // With no extra entries, the fixed string computed in the constructor is returned as
            // is.
            return this.serializedKey;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.serializedKey);
        sb.append(' ');
        sb.append(formatSet(jsonEncoder.snapshotEntries()));
        return sb.toString();
    }
}
