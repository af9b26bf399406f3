/*
 * Builds a Handler for a Looper and prefers an asynchronous one. At class load it tries to wrap a
 * main-looper handler in a MainHandlerDispatcher, and any failure becomes a FailureResult, so
 * class initialization does not throw.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

public abstract class MainThreadHandlers {
    public static final int DEFAULT_VALUE;
    private static volatile Choreographer choreographer;

    static {
        DEFAULT_VALUE = 0;
        Object result;
        try {
            result = new MainHandlerDispatcher(createHandler(Looper.getMainLooper()));
        } catch (Throwable e) {
            result = new FailureResult(e);
        }
        MainHandlerDispatcher dispatcher = (MainHandlerDispatcher) (result instanceof FailureResult ? null : result);
    }

    public static final Handler createHandler(Looper looper) {
        try {
            // On API 28 and later, Handler.createAsync is called reflectively. Its messages are
            // not held back by synchronization barriers.
            if (Build.VERSION.SDK_INT >= 28) {
                return (Handler) Handler.class.getDeclaredMethod("createAsync", Looper.class).invoke(null, looper);
            }
            Constructor<Handler> declaredConstructor;
            try {
                // Below API 28, the constructor that takes an async flag is looked up. If it is
                // missing, a plain synchronous Handler is returned instead.
                declaredConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
            } catch (NoSuchMethodException unused) {
                return new Handler(looper);
            }
            // Passes a null callback and true for the async flag.
            return declaredConstructor.newInstance(looper, null, Boolean.TRUE);
        } catch (Throwable e) {
            // Reflection failures other than the missing constructor, such as an invocation
            // failure, propagate as they are.
            throw rethrow(e);
        }
    }

    // Rethrows any exception, checked ones too, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
