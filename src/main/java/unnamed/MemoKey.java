/*
 * Map key that matches only the very same owner object, together with either the same args
 * reference or two non-null args that are equal.
 */
package unnamed;

public final class MemoKey {
    public final MemoSource owner;
    public final MemoArgs args;

    public MemoKey(MemoSource owner, MemoArgs args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final boolean equals(Object o) {

        if (o instanceof MemoKey mk) {

            // Never equals when the owner is different
            if (mk.owner != owner) {
                return false;
            }

            if (mk.args == args) {
                return true;
            }

            return mk.args != null && args != null &&
                    mk.args.equals(args);

        } else {
            return false;
        }

    }

    @Override
    public final int hashCode() {
        // Null args leave only the owner's identity hash. Otherwise, for an args hash of 1 and an
        // identity hash of 100, the result is (1 + 41) * 41 + 100 = 1822, so keys that are equal
        // always hash alike.
        int hashCode = System.identityHashCode(owner);
        if (args != null) {
            hashCode = (args.hashCode() + 41) * 41 + hashCode;
        }

        return hashCode;
    }

    @Override
    public final String toString() {
        return "MemoKey(" + owner + "@" + System.identityHashCode(owner) + "," + args + ")";
    }
}
