/*
 * Open-addressing hash map from long keys to int values. Each slot has one control byte, and these
 * are packed into long words so eight slots are tested at once. A byte of 0 to 127 holds the low
 * seven hash bits of a live key, 128 marks an empty slot, 254 a reusable slot, and 255 ends the
 * table. A copy of word 0 sits after the end, so reads that run past the last slot see the start.
 * insert compares tags and then keys, and when growthLeft runs out it rehashes in place or
 * allocates a larger table.
 */
package unnamed;

import java.util.Arrays;

public final class LongIntHashMap extends LongIntMapBase {
    /**
     * Inserts still allowed into 128 slots before insert must rehash or grow; filling a 254 slot
     * leaves this unchanged.
     */
    public int growthLeft;

    public LongIntHashMap(int initialCapacity) {
        this.control = Tables.EMPTY_CONTROL;
        this.keys = EmptyLongArrays.EMPTY;
        this.values = EmptyIntArrays.EMPTY;
        // A negative capacity goes to Checks.fail, with throw null following in case that call
        // returns.
        if (initialCapacity >= 0) {
            allocateStorage(Tables.tableCapacityFor(initialCapacity));
        } else {
            Checks.fail("Capacity must be a positive value.");
            throw null;
        }
    }

    /**
     * Scans groups from hash1 and returns the first slot whose byte is 128 or 254. The loop has no
     * exit otherwise, so at least one such slot must exist.
     */
    public final int findEmptySlot(int hash1) {
        int mask = this.mask;
        int probeOffset = hash1 & mask;
        int probeIndex = 0;
        while (true) {
            long[] control = this.control;
            int groupIndex = probeOffset >> 3;
            int shift = (probeOffset & 7) << 3;
            // Reads the eight bytes starting at probeOffset across two words. Java uses only the
            // low six bits of a long shift count, so << 64 would act as << 0. The mask term is 0
            // when shift is 0, which keeps the second word out. E.g. offset 13: word 1 >>> 40
            // gives bytes 13 to 15, and word 2 << 24 gives bytes 16 to 20.
            long group = (control[groupIndex] >>> shift) | ((control[groupIndex + 1] << (64 - shift)) & ((-(long) shift) >> 63));
            // Flags bytes with the top bit set and bit 0 clear, which means 128 and 254, but not
            // 255 or a 0 to 127 tag.
            long emptyOrDeleted = group & (~group << 7) & 0x8080808080808080L;
            if (emptyOrDeleted != 0L) {
                // Trailing zeros divided by 8 gives the index of the lowest flagged byte, so the
                // earliest candidate is returned.
                return (probeOffset + (Long.numberOfTrailingZeros(emptyOrDeleted) >> 3)) & mask;
            }
            probeIndex += 8;
            // Steps grow by 8 each round; e.g. with mask 63 and start 3, the groups begin at 3,
            // 11, 27 and 51.
            probeOffset = (probeOffset + probeIndex) & mask;
        }
    }

    /**
     * Replaces the mask, control bytes, keys and values and recomputes growthLeft from the current
     * size. Callers must copy any old entries themselves.
     */
    public final void allocateStorage(int capacity) {
        int newMask;
        if (capacity > 0) {
            newMask = Math.max(7, Tables.nextPowerOfTwo(capacity));
        } else {
            newMask = 0;
        }
        this.mask = newMask;
        long[] control;
        if (newMask == 0) {
            control = Tables.EMPTY_CONTROL;
        } else {
            // Covers one byte per slot, the end byte and the trailing mirror word; e.g. mask 7
            // gives ((7 + 15) & ~7) >> 3 = 2 words.
            int groupCount = ((newMask + 15) & ~7) >> 3;
            control = new long[groupCount];
            // This constant is 0x8080808080808080, so every control byte starts at 128.
            Arrays.fill(control, 0, groupCount, -9187201950435737472L);
        }
        this.control = control;
        // Marks the end of the table with a sentinel byte
        int sentinelGroup = newMask >> 3;
        long group = control[sentinelGroup];
        // For mask 7 the group is 0 and the shift is 56, so byte 7 of word 0 becomes 255, which
        // findEmptySlot never returns.
        long sentinel = 255L << ((newMask & 7) << 3);
        control[sentinelGroup] = (group & ~sentinel) | sentinel;
        // Entries already counted in size use part of the new limit, so the grow path needs no
        // extra adjustment after reinserting them.
        this.growthLeft = Tables.growthLimit(this.mask) - this.size;
        this.keys = new long[newMask];
        this.values = new int[newMask];
    }

    public final void insert(int value, long key) {
        // Folds the key to 32 bits, multiplies by a constant, then mixes low bits upward. The
        // rehash and grow loops repeat these exact steps, so all three must stay identical.
        int hash = (int) (key ^ (key >>> 32)) * -862048943;
        int spread = hash ^ (hash << 16);
        // The upper 25 bits pick the probe start, and the low 7 bits (0 to 127) are the tag
        // written to the control byte.
        int hash1 = spread >>> 7;
        int hash2 = spread & 0x7f;
        int mask = this.mask;
        int probeOffset = hash1 & mask;
        int probeIndex = 0;
        while (true) {
            long[] control = this.control;
            int groupIndex = probeOffset >> 3;
            int shift = (probeOffset & 7) << 3;
            long group = (control[groupIndex] >>> shift) | ((control[groupIndex + 1] << (64 - shift)) & ((-(long) shift) >> 63));
            long tag = hash2;
            // The multiply copies the tag into all eight bytes, so the XOR zeroes each byte that
            // equals the tag, and the next line flags those bytes. A flagged byte can still belong
            // to another key, which the key comparison rejects.
            long matched = group ^ (tag * 72340172838076673L);
            long matches = (matched - 72340172838076673L) & ~matched & 0x8080808080808080L;
            while (true) {
                int slot;
                if (matches != 0L) {
                    slot = (probeOffset + (Long.numberOfTrailingZeros(matches) >> 3)) & mask;
                    // A tag match with a different key clears the lowest flagged bit and tries the
                    // next candidate.
                    if (this.keys[slot] != key) {
                        matches &= matches - 1L;
                        continue;
                    }
                } else {
                    // Keeps probing while the group has no empty slot
                    if ((group & (~group << 6) & 0x8080808080808080L) == 0L) {
                        // A 254 byte does not stop the search, since the key could sit past it;
                        // only a 128 byte proves the key is absent.
                        probeIndex += 8;
                        probeOffset = (probeOffset + probeIndex) & mask;
                        break;
                    }
                    // The key is absent, so placement restarts from hash1 and takes the first 128
                    // or 254 slot, which may come before the group where the search ended.
                    int target = findEmptySlot(hash1);
                    int emptyDecrement;
                    // Reusing a 254 slot costs no growth budget, so only a 128 target with
                    // growthLeft at 0 forces a rehash or a larger table.
                    if (this.growthLeft == 0 && ((this.control[target >> 3] >> ((target & 7) << 3)) & 0xffL) != 254L) {
                        int currentMask = this.mask;
                        // XOR with the sign bit makes Long.compare unsigned, so the test is size *
                        // 32 <= mask * 25. E.g. with mask 15, size 11 gives 352 <= 375 and
                        // rehashes in place, while size 12 gives 384 and grows.
                        if (currentMask > 8 && Long.compare(((long) this.size << 5) ^ 0x8000000000000000L, (currentMask * 25L) ^ 0x8000000000000000L) <= 0) {
                            // Rehashes in place, reclaiming deleted slots
                            long[] metadata = this.control;
                            int capacity = this.mask;
                            long[] keys = this.keys;
                            int[] values = this.values;
                            int groupCount = (capacity + 7) >> 3;
                            for (int index = 0; index < groupCount; index++) {
                                long full = metadata[index] & 0x8080808080808080L;
                                // Per byte, one with the high bit set becomes 0x7F + 1 = 0x80, and
                                // a live tag becomes 0xFF & 0xFE = 0xFE. While the loop below
                                // runs, 254 therefore means a live entry not yet placed.
                                metadata[index] = (~full + (full >>> 7)) & 0xfefefefefefefefeL;
                            }
                            int length = metadata.length;
                            int lastGroup = length - 2;
                            // The conversion turned the 255 end byte into 128, so it is restored;
                            // for mask 7 that is byte 7 of word 0.
                            metadata[lastGroup] = (metadata[lastGroup] & 0xffffffffffffffL) | 0xff00000000000000L;
                            metadata[length - 1] = metadata[0];
                            int index = 0;
                            while (index != capacity) {
                                int entryGroup = index >> 3;
                                long entryBits = metadata[entryGroup];
                                int entryShift = (index & 7) << 3;
                                long entryTag = (entryBits >> entryShift) & 0xffL;
                                if (entryTag != 128L && entryTag == 254L) {
                                    long movedKey = keys[index];
                                    int movedHash = (int) (movedKey ^ (movedKey >>> 32)) * -862048943;
                                    int movedSpread = movedHash ^ (movedHash << 16);
                                    int movedHash1 = movedSpread >>> 7;
                                    int newSlot = findEmptySlot(movedHash1);
                                    int probeStart = movedHash1 & capacity;
                                    // If the new slot and the current slot fall in the same 8-slot
                                    // step from probeStart, only the tag is written back.
                                    if (((newSlot - probeStart) & capacity) / 8 == ((index - probeStart) & capacity) / 8) {
                                        metadata[entryGroup] = (metadata[entryGroup] & ~(255L << entryShift)) | ((long) (movedSpread & 0x7f) << entryShift);
                                        metadata[metadata.length - 1] = (metadata[0] & 0xffffffffffffffL) | 0x8000000000000000L;
                                        index++;
                                        continue;
                                    }
                                    int newGroup = newSlot >> 3;
                                    long newBits = metadata[newGroup];
                                    int newShift = (newSlot & 7) << 3;
                                    if (((newBits >> newShift) & 0xffL) == 128L) {
                                        metadata[newGroup] = (newBits & ~(255L << newShift)) | ((long) (movedSpread & 0x7f) << newShift);
                                        // The entry moves into the empty slot, and its old slot
                                        // becomes 128.
                                        metadata[entryGroup] = (metadata[entryGroup] & ~(255L << entryShift)) | (128L << entryShift);
                                        keys[newSlot] = keys[index];
                                        keys[index] = 0L;
                                        values[newSlot] = values[index];
                                        values[index] = 0;
                                    } else {
                                        // The target holds another unplaced entry, so the two
                                        // swap, and index-- makes the loop revisit this slot.
                                        metadata[newGroup] = (newBits & ~(255L << newShift)) | ((long) (movedSpread & 0x7f) << newShift);
                                        long swappedKey = keys[newSlot];
                                        keys[newSlot] = keys[index];
                                        keys[index] = swappedKey;
                                        int swappedValue = values[newSlot];
                                        values[newSlot] = values[index];
                                        values[index] = swappedValue;
                                        index--;
                                    }
                                    metadata[metadata.length - 1] = (metadata[0] & 0xffffffffffffffL) | 0x8000000000000000L;
                                    index++;
                                    continue;
                                }
                                index++;
                            }
                            emptyDecrement = 1;
                            // Deleted slots were reclaimed and size is unchanged, so the budget is
                            // recomputed.
                            this.growthLeft = Tables.growthLimit(this.mask) - this.size;
                        } else {
                            emptyDecrement = 1;
                            // Grows the table and reinserts every live entry
                            int newCapacity = Tables.maxCapacityFor(this.mask);
                            long[] oldControl = this.control;
                            long[] oldKeys = this.keys;
                            int[] oldValues = this.values;
                            int oldMask = this.mask;
                            allocateStorage(newCapacity);
                            long[] newControl = this.control;
                            long[] newKeys = this.keys;
                            int[] newValues = this.values;
                            int newMask = this.mask;
                            for (int index = 0; index < oldMask; index++) {
                                // Bytes below 128 are live. Keys are already unique, so each one
                                // takes the first free slot without a key comparison.
                                if (((oldControl[index >> 3] >> ((index & 7) << 3)) & 0xffL) < 128L) {
                                    long oldKey = oldKeys[index];
                                    int oldHash = (int) (oldKey ^ (oldKey >>> 32)) * -862048943;
                                    int oldSpread = oldHash ^ (oldHash << 16);
                                    // findEmptySlot reads this.control, which now points at the
                                    // new table.
                                    int newSlot = findEmptySlot(oldSpread >>> 7);
                                    int newGroup = newSlot >> 3;
                                    int newShift = (newSlot & 7) << 3;
                                    // Writes both the slot's word and the word the mirror index
                                    // points to. E.g. with mask 15, slot 3 gives ((3 - 7) & 15) +
                                    // 7 = 19, >> 3 = 2, the trailing word; slot 10 gives 10 >> 3 =
                                    // 1, its own word.
                                    newControl[(((newSlot - 7) & newMask) + (newMask & 7)) >> 3] = newControl[newGroup] = (newControl[newGroup] & ~(255L << newShift)) | ((long) (oldSpread & 0x7f) << newShift);
                                    newKeys[newSlot] = oldKey;
                                    newValues[newSlot] = oldValues[index];
                                }
                            }
                        }
                        // The layout changed, so the slot chosen earlier no longer applies and is
                        // looked up again.
                        target = findEmptySlot(hash1);
                    } else {
                        emptyDecrement = 1;
                    }
                    this.size++;
                    int growthLeft = this.growthLeft;
                    long[] metadata = this.control;
                    int targetGroup = target >> 3;
                    long targetBits = metadata[targetGroup];
                    int targetShift = (target & 7) << 3;
                    // growthLeft drops only when the slot was 128.
                    this.growthLeft = growthLeft - (((targetBits >> targetShift) & 0xffL) != 128L ? 0 : emptyDecrement);
                    int currentMask = this.mask;
                    metadata[(((target - 7) & currentMask) + (currentMask & 7)) >> 3] = metadata[targetGroup] = (targetBits & ~(255L << targetShift)) | (tag << targetShift);
                    slot = ~target;
                }
                // A new key's slot arrives as ~target and is flipped back; an existing key keeps
                // its slot and only its value is overwritten.
                if (slot < 0) {
                    slot = ~slot;
                }
                this.keys[slot] = key;
                this.values[slot] = value;
                return;
            }
        }
    }
}
