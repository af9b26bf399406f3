package unnamed;

public abstract class EnumSwitchMap {
    // Maps each of the three ordinals to its switch case number.
    public static final int[] ordinals;

    static {
        int[] mapping = new int[IntEnums.valuesOf(3).length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        ordinals = mapping;
    }
}
