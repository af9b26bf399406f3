/*
 * Guava Supplier that calls MediaSessionImpl.K() anew on every get, caching nothing.
 */
package androidx.media3.session;

import com.google.common.base.Supplier;

public final class e2 implements Supplier {

    public final Object get() {
        return MediaSessionImpl.K();
    }
}
