/*
 * Forwards a state change to every state listener of each CrashContext whose automatic-management
 * flag is on, holding the shared CrashContext lock for the whole pass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionStateNotifier implements BackgroundStateListener {

    public static final AtomicReference INSTANCE_REF = new AtomicReference<>();

    @Override
    public final void onStateChanged(boolean state) {
        synchronized (CrashContext.LOCK) {
            // Iterates over a copy of the instance values, so changes to the map made during
            // callbacks do not disturb this loop.
            for (CrashContext crashContext : new ArrayList<>(CrashContext.INSTANCES.values())) {
                if (crashContext.autoManagementEnabled.get()) {
                    for (StateListener listener : (CopyOnWriteArrayList<StateListener>) crashContext.stateListeners) {
                        listener.onStateChanged(state);
                    }
                }
            }
        }
    }
}
