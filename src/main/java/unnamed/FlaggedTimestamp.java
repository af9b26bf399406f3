/*
 * Immutable holder pairing a name with an enabled flag and a long timestamp, all set once by the
 * constructor.
 */
package unnamed;

public final class FlaggedTimestamp {
    public final String name;
    public final boolean enabled;
    public final long timestamp;

    public FlaggedTimestamp(String name, boolean enabled, long timestamp) {
        this.name = name;
        this.enabled = enabled;
        this.timestamp = timestamp;
    }
}
