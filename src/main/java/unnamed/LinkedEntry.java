/*
 * A map entry with a fixed key and value plus previous and next links, so entries can sit in a
 * doubly linked chain; setValue always throws.
 */
package unnamed;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    /**
     * The links are the only mutable fields, and this class never sets them itself.
     */
    public LinkedEntry previous;
    public LinkedEntry next;
    public final Object key;
    public final Object value;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object != this) {
            if (object instanceof LinkedEntry) {
                LinkedEntry other = (LinkedEntry) object;
                // Equal only to another LinkedEntry with an equal key and value; a null key or
                // value throws NullPointerException.
                if (key.equals(other.key) && value.equals(other.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        // The XOR of the two hashes, so a key and value with equal hash codes give 0.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final Object setValue(Object newValue) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
