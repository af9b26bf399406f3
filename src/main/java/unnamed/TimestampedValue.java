/*
 * Records a holder's code together with its creation time in milliseconds; lastSeen starts at
 * zero.
 */
package unnamed;

public final class TimestampedValue {
    public final long createdAt;
    public long lastSeen;
    public final int code;

    public TimestampedValue(CodeHolder holder) {
        this.code = holder.code;
        this.createdAt = System.currentTimeMillis();
    }
}
