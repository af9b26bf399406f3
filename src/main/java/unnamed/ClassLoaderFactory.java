/*
 * Wraps a class path and a parent in a DelegateLastClassLoader, which looks for classes in its own
 * path before the parent's.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderFactory {
   public static DelegateLastClassLoader createLoader(ClassLoader parent, String src) {
      return new DelegateLastClassLoader(src, parent);
   }

   // Intentionally empty.
   public static void noop() {
   }
}
