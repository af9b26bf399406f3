/*
 * Set view over a NodeMap: the entry set when viewKind is 0, and the key set for any other value.
 * It holds no data of its own. Size, clear, contains, remove and iteration all go straight to the
 * backing map, so changes made through either one show in the other. Entry lookups find a node by
 * key and then compare its value, and removal passes the found node to removeInternal.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapViewSet extends AbstractSet {
    public final NodeMap map;
    public final byte viewKind;

    public MapViewSet(NodeMap nodeMap, byte b) {
        super();
        this.viewKind = b;
        this.map = nodeMap;
    }

    @Override
    public final void clear() {
        // Both kinds clear the whole backing map.
        switch (this.viewKind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.viewKind) {
            case 0: {
                boolean z = false;
                // Anything that is not a Map.Entry is never in the entry view.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    MapNode match = null;
                    MapNode node;
                    // A null key counts as absent and is never passed to find.
                    if (key != null) {
                        try {
                            node = this.map.find(key, false);
                        } catch (ClassCastException unused) {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                    if (node != null) {
                        Object obj2 = node.value;
                        Object value = entry.getValue();
                        // Values match by identity or equals. Example: an entry (k, null) is
                        // contained only when k is mapped to null.
                        if (obj2 == value || (obj2 != null && obj2.equals(value))) {
                            match = node;
                        }
                    }
                    if (match != null) {
                        z = true;
                    }
                }
                return z;
            }
            default:
                // The key view defers entirely to the map's containsKey.
                return this.map.containsKey(obj);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.viewKind) {
            case 0:
                return new MapEntryIterator(this.map, (byte) 0);
            default:
                return new MapEntryIterator(this.map, (byte) 1);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.viewKind) {
            case 0: {
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    MapNode match = null;
                    MapNode node;
                    if (key != null) {
                        try {
                            node = this.map.find(key, false);
                        } catch (ClassCastException unused) {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                    if (node != null) {
                        Object obj2 = node.value;
                        Object value = entry.getValue();
                        if (obj2 == value || (obj2 != null && obj2.equals(value))) {
                            match = node;
                        }
                    }
                    if (match != null) {
                        // Removes only when both key and value match. Every removal in this class
                        // passes true as the second argument.
                        this.map.removeInternal(match, true);
                        return true;
                    }
                }
                return false;
            }
            default: {
                MapNode node = null;
                // A null key, or one that makes find throw ClassCastException, leaves the map
                // untouched and returns false.
                if (obj != null) {
                    try {
                        node = this.map.find(obj, false);
                    } catch (ClassCastException unused) {
                    }
                }
                if (node != null) {
                    this.map.removeInternal(node, true);
                }
                // Returns true only when a node for the key was found and removed.
                return node != null;
            }
        }
    }

    @Override
    public final int size() {
        switch (this.viewKind) {
            case 0:
                // Both views report the map's entry count, since each entry has exactly one key.
                return this.map.size;
            default:
                return this.map.size;
        }
    }
}
