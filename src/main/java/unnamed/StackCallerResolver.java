/*
 * Holds a shared KindSupplier created with kind 29 during class initialization, and looks up the
 * caller class that VMStack.getStackClass2 reports. The static block probes that API and reads the
 * build fingerprint. Any failure in the probe is swallowed, so initialization continues to the
 * supplier assignment.
 */
package unnamed;

import android.os.Build;

import dalvik.system.VMStack;

public final class StackCallerResolver extends CallerResolverBase {
    public static final KindSupplier callerTagHolder;

    /**
     * Returns null instead of throwing when the lookup fails, for example on a runtime without
     * VMStack.
     */
    public static String getCallerClassName() {
        try {
            return VMStack.getStackClass2().getName();
        } catch (Throwable th) {
            return null;
        }
    }


    static {
        try {
            Class.forName("dalvik.system.VMStack").getMethod("getStackClass2", new Class[0]);
            String name1 = getCallerClassName();
            CallerLookup.class.getName().equals(name1);
        } catch (Throwable th) {
        }
        String TAG_FINGERPRINT = Build.FINGERPRINT;
        String robolectric = "robolectric";
        if (!(TAG_FINGERPRINT == null || robolectric.equals(TAG_FINGERPRINT))) {
        }
        callerTagHolder = new KindSupplier((byte) 29);
    }


}
