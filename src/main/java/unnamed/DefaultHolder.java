/*
 * Holds one shared dispatcher holder, created with kind 0 when the class loads.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final DispatcherHolder DEFAULT_INSTANCE = new DispatcherHolder((byte) 0);

    static {
        int bufferSize = DispatcherSettings.BACKPRESSURE_DEFAULT_BUFFER;
    }
}
