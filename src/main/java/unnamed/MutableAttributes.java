/*
 * Mutable attribute map that starts as a copy of another Attributes' entries and lets values be
 * added or replaced by key.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MutableAttributes extends Attributes {
    /**
     * The int argument is ignored, and the map starts from the empty attributes.
     */
    public MutableAttributes(int i) {
        this(EmptyAttributes.INSTANCE);
    }

    public MutableAttributes(Attributes initial) {
        LinkedHashMap values = initial.map;
        this.map.putAll(values);
    }

    @Override
    public final Object get(AttributeKey key) {
        return this.map.get(key);
    }

    public final void putValue(AttributeKey key, Object value) {
        this.map.put(key, value);
    }
}
