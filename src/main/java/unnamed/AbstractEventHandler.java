/*
 * Base event handler whose defaults do nothing: no supported keys, an empty event callback and
 * priority zero, for subclasses to override.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractEventHandler {
    public static final NoOpMarker NO_OP = new NoOpMarker();

    public Set getSupportedKeys() {
        return Collections.EMPTY_SET;
    }

    public void onEvent(HandlerEvent event, ContextLogFormatter context) {
    }

    public int getPriority() {
        return 0;
    }
}
