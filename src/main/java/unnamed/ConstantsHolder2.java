package unnamed;

public abstract class ConstantsHolder2 {
    /**
     * Built during class initialization, after ConfigHolder is ready per the static block.
     */
    public static final DispatcherHolder DEFAULT = new DispatcherHolder((byte) 24);

    static {
        // Reading the field forces ConfigHolder to be initialized first
        int i = ConfigHolder.value;
    }
}
