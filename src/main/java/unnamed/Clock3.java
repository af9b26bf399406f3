/*
 * Abstracts two clock readings, wall-clock time and elapsed realtime, as longs.
 */
package unnamed;

public interface Clock3 {
    long currentTimeMillis();

    long elapsedRealtime();
}
