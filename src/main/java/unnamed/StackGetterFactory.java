/*
 * Chooses a StackGetter once, when the class loads, by trying each class name in order and keeping
 * the first that loads and constructs. Any Throwable from loading or construction is caught, so a
 * missing class or failing constructor moves on to the next name.
 */
package unnamed;

public abstract class StackGetterFactory {
    public static final String[] stackGetterClassNames = {"com.google.common.flogger.util.StackWalkerStackGetter", "com.google.common.flogger.util.JavaLangAccessStackGetter"};
    public static final StackGetter stackGetter;

    static {
        StackGetter defaultStackGetter = null;
        // The count of 2 matches the array length, and the first success stops the loop.
        for (int i = 0; i < 2; i++) {
            String className = stackGetterClassNames[i];
            StackGetter candidate = null;
            try {
                candidate = (StackGetter) Class.forName(className).asSubclass(StackGetter.class).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Throwable unused) {
            }
            if (candidate != null) {
                defaultStackGetter = candidate;
                break;
            }
        }
        // Falls back when none of the named stack getters can be loaded
        if (defaultStackGetter == null) {
            defaultStackGetter = new DefaultStackGetter();
        }
        stackGetter = defaultStackGetter;
    }
}
