/*
 * Declares a tracker that takes log messages and batches of events and reports whether it is
 * enabled.
 */
package unnamed;

public interface StatusTracker {
    void log(String message);

    void addEvents(TrackedEvent... events);

    boolean isEnabled();
}
