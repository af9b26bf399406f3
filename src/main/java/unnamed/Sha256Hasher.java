/*
 * Implements the SHA-256 compression step over eight 32-bit chaining words. The constructor seeds
 * hashState from INITIAL_HASH. Each processBlock call expands one block into the 64-word schedule,
 * runs 64 rounds on a copy in workingState, and adds the result back into hashState, so blocks
 * must be fed in message order.
 */
package unnamed;

public final class Sha256Hasher {
    // Initial hash values of SHA-256
    public static final int[] INITIAL_HASH = {1779033703, -1150833019, 1013904242, -1521486534, 1359893119,
            -1694144372, 528734635, 1541459225};
    // Round constants of SHA-256
    public static final int[] ROUND_CONSTANTS = {1116352408, 1899447441, -1245643825, -373957723, 961987163,
            1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388,
            -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983,
            1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405,
            -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051,
            -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492,
            -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063,
            1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817,
            -965641998};
    public final byte[] buffer = new byte[64];
    public int bufferLength;
    /**
     * Running chaining value; it starts as a copy of INITIAL_HASH, so the shared constant array is
     * never written.
     */
    public final int[] hashState;
    /**
     * Reused across blocks; each processBlock call rewrites all 64 entries before it reads them.
     */
    public final int[] schedule;
    public long totalBytes;
    /**
     * Scratch copy that the rounds change, so hashState keeps the value from before the block for
     * the final addition.
     */
    public final int[] workingState;

    public Sha256Hasher() {
        int[] state = new int[8];
        this.hashState = state;
        this.workingState = new int[8];
        this.schedule = new int[64];
        System.arraycopy(INITIAL_HASH, 0, state, 0, 8);
    }

    // Runs the SHA-256 compression function over one 64-byte block
    public final void processBlock(byte[] block) {
        System.arraycopy(this.hashState, 0, this.workingState, 0, 8);
        // Reads block[0..63] as 16 big-endian words, so bytes 01 02 03 04 become 0x01020304; a
        // block shorter than 64 bytes throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 16; i++) {
            int offset = i << 2;
            this.schedule[i] = (block[offset + 3] & 255) | ((block[offset + 2] & 255) << 8) | ((block[offset + 1] & 255) << 16) | ((block[offset] & 255) << 24);
        }
        // Each later word combines four earlier ones, w[i] = w[i-16] + σ0(w[i-15]) + w[i-7] +
        // σ1(w[i-2]), and int addition wraps modulo 2^32.
        for (int i = 16; i < 64; i++) {
            int w15 = this.schedule[i - 15];
            int s0 = (IntBits.rotateRight(w15, 7) ^ IntBits.rotateRight(w15, 18)) ^ (w15 >>> 3);
            int w2 = this.schedule[i - 2];
            this.schedule[i] = ((this.schedule[i - 16] + s0) + this.schedule[i - 7]) + ((IntBits.rotateRight(w2, 17) ^ IntBits.rotateRight(w2, 19)) ^ (w2 >>> 10));
        }
        int[] state = this.workingState;
        for (int i = 0; i < 64; i++) {
            int sigma1 = IntBits.rotateRight(state[4], 6) ^ IntBits.rotateRight(state[4], 11) ^ IntBits.rotateRight(state[4], 25);
            // Takes each bit from state[5] where state[4] has a 1, and from state[6] where it has
            // a 0.
            int choice = (state[5] & state[4]) ^ (~state[4] & state[6]);
            int t1 = state[7] + sigma1 + choice + ROUND_CONSTANTS[i] + this.schedule[i];
            int sigma0 = IntBits.rotateRight(state[0], 2) ^ IntBits.rotateRight(state[0], 13) ^ IntBits.rotateRight(state[0], 22);
            // Each result bit is the value held by at least two of state[0], state[1] and
            // state[2].
            int majority = (state[0] & state[1]) ^ (state[0] & state[2]) ^ (state[1] & state[2]);
            state[7] = state[6];
            state[6] = state[5];
            state[5] = state[4];
            state[4] = state[3] + t1;
            state[3] = state[2];
            state[2] = state[1];
            state[1] = state[0];
            state[0] = t1 + (sigma0 + majority);
        }
        // Adds the mixed words onto the previous chaining value; int overflow wraps, which gives
        // the modulo 2^32 sum the standard requires.
        for (int i = 0; i < 8; i++) {
            this.hashState[i] += this.workingState[i];
        }
    }

    @Override
    public final String toString() {
        return "Hasher(SHA256)";
    }
}
