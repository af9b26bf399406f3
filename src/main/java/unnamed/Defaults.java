package unnamed;

public abstract class Defaults {
    public static final int VALUE;

    static {
        VALUE = 0;
        // reading the field makes SharedDefaults initialize first
        int shared = SharedDefaults.VALUE;
    }
}
