/*
 * Read-side operations of an open-addressing hash map that keeps keys and values in parallel
 * arrays and one control byte per slot, packed eight to a long. Lookups mix the hash, use its low
 * seven bits as a tag and the bits above as the start slot. They compare the tag with eight
 * control bytes at once, confirm each candidate with ObjectEquality.areEqual, and probe further
 * groups until a group holds a stopping byte. containsValue, equals, hashCode and toString instead
 * walk the control words and treat each byte below 128 as an entry.
 */
package unnamed;

public abstract class HashTableMap {
    public Object[] keys;
    /**
     * Start and probe positions are wrapped with & capacityMask, so slot indices stay within
     * 0..capacityMask.
     */
    public int capacityMask;
    public Object[] values;
    /**
     * equals compares it first, isEmpty tests it for zero, and toString uses it to decide where
     * separators go.
     */
    public int size;
    /**
     * Slot i's control byte is byte i & 7 of word i >> 3. Lookups also read the word after the one
     * holding their start slot, and the walks scan only words 0 to control.length - 2.
     */
    public long[] control;

    /**
     * Uses the same probe as containsKey and answers whether element is stored as a key.
     */
    public final boolean containsElement(Object element) {
        // The product is XORed with itself shifted left 16, so the upper bits used for the start
        // slot also depend on its low bits. A null key hashes to 0, which gives tag 0 and start
        // slot 0.
        int hash = (element == null ? 0 : element.hashCode()) * -862048943;
        int h = hash ^ (hash << 16);
        // Example: h = 1000 gives tag 1000 & 127 = 104 and start 1000 >>> 7 = 7, which with mask
        // 15 stays 7.
        int h2 = h & 127;
        int mask = capacityMask;
        int initialIndex = h >>> 7 & mask;
        int index = initialIndex;
        int step = 0;
        while (true) {
            long[] control = this.control;
            int controlIndex = index >> 3;
            int shift = (index & 7) << 3;
            // Reads the eight control bytes starting at slot index, even across a word boundary.
            // Index 11 joins word 1 shifted right by 24 with word 2 shifted left by 40. When shift
            // is 0 the mask term is 0, which drops the second word, because Java would treat a
            // shift by 64 as a shift by 0.
            long word = control[controlIndex] >>> shift | control[controlIndex + 1] << (64 - shift) & (-shift >> 63);
            long h2x8 = h2 * 72340172838076673L;
            long diff = word ^ h2x8;
            // match ends up with a set high bit in each byte of the group that may equal the tag,
            // and every candidate is still checked against keys.
            long match = diff - 72340172838076673L & ((~diff) & -9187201950435737472L);
            while (true) {
                int slot;
                if (match != 0) {
                    long bit = match & -match;
                    // Adds the byte position of the lowest set bit to the group start and wraps
                    // it. For example, a hit in byte 2 of a group starting at 14 with mask 15
                    // gives (2 + 14) & 15 = 0.
                    slot = (Long.numberOfTrailingZeros(match) >> 3) + index & mask;
                    if (!ObjectEquality.areEqual(keys[slot], element)) {
                        match -= bit;
                        continue;
                    }
                } else {
                    // Once no tag candidate is left, the group is checked for a byte whose high
                    // bit is set and bit 1 is clear. Finding one stops the search with slot -1,
                    // meaning absent.
                    long emptyBits = word & ~(word << 6) & -9187201950435737472L;
                    if (emptyBits == 0) {
                        // no empty slot in this group: probe the next one
                        step += 8;
                        // Probe offsets grow by 8, 16, 24 and so on. With mask 63, a start at 5
                        // visits groups at 13, 29 and 53.
                        index = (index + step) & mask;
                        break;
                    }
                    slot = -1;
                }
                return slot >= 0;
            }
        }
    }

    /**
     * Returns true once a slot matches both the tag and, through ObjectEquality.areEqual, the key.
     * Returns false when the probe meets a group that holds a stopping byte.
     */
    public final boolean containsKey(Object key) {
        int hash = (key == null ? 0 : key.hashCode()) * -862048943;
        int h = hash ^ (hash << 16);
        int h2 = h & 127;
        int mask = capacityMask;
        int initialIndex = h >>> 7 & mask;
        int index = initialIndex;
        int step = 0;
        while (true) {
            long[] control = this.control;
            int controlIndex = index >> 3;
            int shift = (index & 7) << 3;
            long word = control[controlIndex] >>> shift | control[controlIndex + 1] << (64 - shift) & (-shift >> 63);
            long h2x8 = h2 * 72340172838076673L;
            long diff = word ^ h2x8;
            long match = diff - 72340172838076673L & ((~diff) & -9187201950435737472L);
            while (true) {
                int slot;
                if (match != 0) {
                    long bit = match & -match;
                    slot = (Long.numberOfTrailingZeros(match) >> 3) + index & mask;
                    if (!ObjectEquality.areEqual(keys[slot], key)) {
                        match -= bit;
                        continue;
                    }
                } else {
                    long emptyBits = word & ~(word << 6) & -9187201950435737472L;
                    if (emptyBits == 0) {
                        step += 8;
                        index = (index + step) & mask;
                        break;
                    }
                    slot = -1;
                }
                return slot >= 0;
            }
        }
    }

    /**
     * Values are not hashed, so this walks every occupied slot and compares each one with
     * ObjectEquality.areEqual.
     */
    public final boolean containsValue(Object value) {
        Object[] values = this.values;
        long[] control = this.control;
        // If control has fewer than two words, lastIndex is negative and the method returns false.
        int lastIndex = control.length - 2;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                long word = control[index];
                long highBits = word & ~(word << 7);
                // Skips a word only when every byte has its high bit set and bit 0 clear, since
                // then none of its bytes is below 128.
                if ((highBits & -9187201950435737472L) != -9187201950435737472L) {
                    // Gives 8 for words before lastIndex and 7 for the word at lastIndex. With
                    // index 3 and lastIndex 3, ~0 >>> 31 is 1, so pairs is 7; with index 2, ~(-1)
                    // >>> 31 is 0, so pairs is 8.
                    int pairs = 8 - (~(index - lastIndex) >>> 31);
                    for (int shift = 0; shift < pairs; shift++) {
                        if ((word & 255) < 128 && ObjectEquality.areEqual(value, values[(index << 3) + shift])) {
                            return true;
                        }
                        word >>= 8;
                    }
                    if (pairs != 8) {
                        break;
                    }
                }
                if (index == lastIndex) {
                    break;
                }
                index++;
            }
        }
        return false;
    }

    /**
     * Uses the same probe as containsKey but returns values[slot] for the matching key and null
     * when the key is absent. A null result therefore cannot tell an absent key from a stored
     * null, which is why equals also calls containsKey.
     */
    public final Object getValue(Object key) {
        int hash = (key == null ? 0 : key.hashCode()) * -862048943;
        int h = hash ^ (hash << 16);
        int h2 = h & 127;
        int mask = capacityMask;
        int index = h >>> 7;
        int step = 0;
        while (true) {
            int maskedIndex = index & mask;
            long[] control = this.control;
            int controlIndex = maskedIndex >> 3;
            int shift = (maskedIndex & 7) << 3;
            long word = control[controlIndex] >>> shift | control[controlIndex + 1] << (64 - shift) & (-shift >> 63);
            long h2x8 = h2 * 72340172838076673L;
            long diff = word ^ h2x8;
            long match = diff - 72340172838076673L & ((~diff) & -9187201950435737472L);
            while (true) {
                int slot;
                if (match != 0) {
                    long bit = match & -match;
                    slot = (Long.numberOfTrailingZeros(match) >> 3) + maskedIndex & mask;
                    if (!ObjectEquality.areEqual(keys[slot], key)) {
                        match -= bit;
                        continue;
                    }
                } else {
                    long emptyBits = word & ~(word << 6) & -9187201950435737472L;
                    if (emptyBits == 0) {
                        step += 8;
                        // The sum is wrapped at the top of the next round, not here.
                        index = maskedIndex + step;
                        break;
                    }
                    slot = -1;
                }
                if (slot >= 0) {
                    return values[slot];
                }
                return null;
            }
        }
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Equal when other is a HashTableMap of the same size in which every key of this map maps to
     * an equal value. With equal sizes, other cannot hold extra keys.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof HashTableMap)) {
            return false;
        }
        HashTableMap otherMap = (HashTableMap) other;
        if (otherMap.size != this.size) {
            return false;
        }
        Object[] keys = this.keys;
        Object[] values = this.values;
        long[] control = this.control;
        int lastIndex = control.length - 2;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                long word = control[index];
                long highBits = word & ~(word << 7);
                if ((highBits & -9187201950435737472L) != -9187201950435737472L) {
                    int pairs = 8 - (~(index - lastIndex) >>> 31);
                    for (int shift = 0; shift < pairs; shift++) {
                        if ((word & 255) < 128) {
                            int entryIndex = (index << 3) + shift;
                            Object key = keys[entryIndex];
                            Object value = values[entryIndex];
                            // A null value needs both a null lookup and containsKey, because
                            // getValue also returns null for an absent key.
                            if (value == null) {
                                if (otherMap.getValue(key) != null || !otherMap.containsKey(key)) {
                                    return false;
                                }
                            } else if (!value.equals(otherMap.getValue(key))) {
                                return false;
                            }
                        }
                        word >>= 8;
                    }
                    if (pairs != 8) {
                        return true;
                    }
                }
                if (index == lastIndex) {
                    return true;
                }
                index++;
            }
        }
        return true;
    }

    /**
     * Sums keyHash ^ valueHash over all entries, counting null as 0. The sum does not depend on
     * slot order, so equal maps hash alike. For example, entries with hashes (3, 5) and (6, 1)
     * give 6 + 7 = 13.
     */
    @Override
    public final int hashCode() {
        Object[] keys = this.keys;
        Object[] values = this.values;
        long[] control = this.control;
        int lastIndex = control.length - 2;
        if (lastIndex >= 0) {
            int hash = 0;
            int index = 0;
            while (true) {
                long word = control[index];
                long highBits = word & ~(word << 7);
                if ((highBits & -9187201950435737472L) != -9187201950435737472L) {
                    int pairs = 8 - (~(index - lastIndex) >>> 31);
                    for (int shift = 0; shift < pairs; shift++) {
                        if ((word & 255) < 128) {
                            int entryIndex = (index << 3) + shift;
                            Object key = keys[entryIndex];
                            Object value = values[entryIndex];
                            hash += ((key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode()));
                        }
                        word >>= 8;
                    }
                    if (pairs != 8) {
                        return hash;
                    }
                }
                if (index == lastIndex) {
                    return hash;
                }
                index++;
            }
        }
        return 0;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        Object[] keys = this.keys;
        Object[] values = this.values;
        long[] control = this.control;
        int lastIndex = control.length - 2;
        if (lastIndex >= 0) {
            int count = 0;
            int index = 0;
            while (true) {
                long word = control[index];
                long highBits = word & ~(word << 7);
                if ((highBits & -9187201950435737472L) != -9187201950435737472L) {
                    int pairs = 8 - (~(index - lastIndex) >>> 31);
                    for (int shift = 0; shift < pairs; shift++) {
                        if ((word & 255) < 128) {
                            int entryIndex = (index << 3) + shift;
                            Object key = keys[entryIndex];
                            Object value = values[entryIndex];
                            // A map stored inside itself prints as (this), which keeps toString
                            // from recursing into itself.
                            if (key == this) {
                                key = "(this)";
                            }
                            sb.append(key);
                            sb.append("=");
                            if (value == this) {
                                value = "(this)";
                            }
                            sb.append(value);
                            count++;
                            // A separator follows each entry until size entries have been printed,
                            // so the last gets none, for example {a=1, b=2} for size 2.
                            if (count < this.size) {
                                sb.append(", ");
                            }
                        }
                        word >>= 8;
                    }
                    if (pairs != 8) {
                        break;
                    }
                }
                if (index == lastIndex) {
                    break;
                }
                index++;
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
