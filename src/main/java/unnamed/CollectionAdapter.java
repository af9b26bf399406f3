/*
 * Collection serializer whose kind byte picks the backing collection: 0 uses ArrayList, 1 uses
 * HashSet and any other value uses LinkedHashSet. Each operation switches on kind and casts the
 * object to the matching class, so collections passed in must come from newCollection on the same
 * instance. The descriptor is built once in the constructor from the element serializer's
 * descriptor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class CollectionAdapter extends BaseCollectionSerializer {

    public final byte kind;
    public final CollectionDescriptorBase descriptorHolder;

    public CollectionAdapter(ElementSerializer elementSerializer, byte kind) {
        super(elementSerializer);
        this.kind = kind;
        // The descriptor tag is not the kind: kind 1 gives tag 2, kind 2 gives tag 3, and kind 0
        // or any other value gives tag 1.
        switch (kind) {
            case 1 -> this.descriptorHolder = new CollectionDescriptor(elementSerializer.getDescriptor(), (byte) 2);
            case 2 -> this.descriptorHolder = new CollectionDescriptor(elementSerializer.getDescriptor(), (byte) 3);
            default -> this.descriptorHolder = new CollectionDescriptor(elementSerializer.getDescriptor(), (byte) 1);
        }
    }

    @Override
    public DescriptorInfo getDescriptor() {
        byte b = this.kind;
        CollectionDescriptorBase holder = this.descriptorHolder;
        // Every branch returns the same stored descriptor, cast to CollectionDescriptor.
        switch (b) {
            case 0:
            case 1:
            default:
                return (CollectionDescriptor) holder;
        }
    }

    @Override
    public Object newCollection() {
        byte b = this.kind;
        switch (b) {
            case 0:
                return new ArrayList();
            case 1:
                return new HashSet();
            default:
                return new LinkedHashSet();
        }
    }

    @Override
    public Object toImmutable(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                throw null;
            case 1:
                throw null;
            case 2:
                throw null;
            default:
                throw null;
        }
    }

    @Override
    public Object asCollection(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                // These branches only cast, so a collection of the wrong class throws
                // ClassCastException.
                return (ArrayList) obj;
            case 1:
                return (HashSet) obj;
            default:
                return (LinkedHashSet) obj;
        }
    }

    @Override
    public int sizeOf(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                return ((ArrayList) obj).size();
            case 1:
                return ((HashSet) obj).size();
            default:
                return ((LinkedHashSet) obj).size();
        }
    }

    @Override
    public void addElement(int i, Object obj, Object obj2) {
        byte b = this.kind;
        // For the list kind, i is the insertion index and must lie between 0 and the current size,
        // or ArrayList throws IndexOutOfBoundsException. The set kinds ignore i and drop
        // duplicates, so adding an equal element twice leaves the size unchanged.
        switch (b) {
            case 0:
                ((ArrayList) obj).add(i, obj2);
                return;
            case 1:
                ((HashSet) obj).add(obj2);
                return;
            default:
                ((LinkedHashSet) obj).add(obj2);
                return;
        }
    }
}
