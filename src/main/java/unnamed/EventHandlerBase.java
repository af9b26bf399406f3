/*
 * Abstract base that requires subclasses to implement handling of a LinkedEntry.
 */
package unnamed;

public abstract class EventHandlerBase {
    public abstract void handle(LinkedEntry linkedEntry);
}
