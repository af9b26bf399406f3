/*
 * Holds the one shared SingletonHolder instance and declares no members beyond INSTANCE.
 */
package unnamed;

public final class SingletonHolder extends SingletonBase {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
