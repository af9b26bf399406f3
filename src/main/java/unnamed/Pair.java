/*
 * Immutable two-value holder with value equality; equals and hashCode both accept null components,
 * and toString prints both values.
 */
package unnamed;

import j$.util.Objects;

public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // The comparison is null-safe, so two pairs holding nulls in the same positions are equal.
        return Objects.equals(pair.first, this.first) && Objects.equals(pair.second, this.second);
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        int hashCode = first == null ? 0 : first.hashCode();
        Object second = this.second;
        // XOR of the two component hashes, with null counted as 0; Pair(a, b) and Pair(b, a)
        // therefore hash alike.
        return hashCode ^ (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
