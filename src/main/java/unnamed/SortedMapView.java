/*
 * Forwards each SortedMap query to the backing map, which it reaches by casting the inherited
 * delegate in getSortedDelegate. Range calls build a new view each time. The key set is built once
 * by createKeySet as a SortedSetView and then cached.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * A {@link SortedMap} over a sorted backing map; its key set and sub-maps are wrapped with the
 * same {@link MapContext}.
 */
public class SortedMapView extends MapWrapper implements SortedMap {

    public SortedSet cachedKeySet;
    /**
     * Kept here as well as passed to MapWrapper, so that range views and the key set reuse the
     * same context.
     */
    public final MapContext mutex;

    public SortedMapView(MapContext mutex, SortedMap backingMap) {
        super(mutex, backingMap);
        this.mutex = mutex;
    }

    /**
     * The cast throws ClassCastException if the delegate is not a SortedMap.
     */
    public SortedMap getSortedDelegate() {
        return (SortedMap) delegate;
    }

    @Override
    public final Comparator comparator() {
        return getSortedDelegate().comparator();
    }

    @Override
    public final Object firstKey() {
        return getSortedDelegate().firstKey();
    }

    @Override
    public SortedMap headMap(Object obj) {
        // Each call builds a new wrapper, so two headMap calls return distinct views over the same
        // range.
        return new SortedMapView(mutex, getSortedDelegate().headMap(obj));
    }

    public SortedSet getCachedKeySet() {
        SortedSet ky = cachedKeySet;
        // Built on the first call and reused afterwards; overriding createKeySet changes the set
        // type returned.
        if (ky == null) {
            ky = createKeySet();
            cachedKeySet = ky;
        }
        return ky;
    }

    @Override
    public Set keySet() {
        return getCachedKeySet();
    }

    public SortedSet createKeySet() {
        return new SortedSetView(mutex, getSortedDelegate());
    }

    @Override
    public final Object lastKey() {
        return getSortedDelegate().lastKey();
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        return new SortedMapView(mutex, getSortedDelegate().subMap(fromKey, toKey));
    }

    @Override
    public SortedMap tailMap(Object fromKey) {
        return new SortedMapView(mutex, getSortedDelegate().tailMap(fromKey));
    }
}
