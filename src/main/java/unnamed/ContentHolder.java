/*
 * Wraps a ContentData and delegates equality and text form to it. It offers a shared EMPTY holder
 * around a fresh ContentData and a shared default key lambda.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ContentHolder {
    public static final ContentHolder EMPTY;
    public static final MergedLambda DEFAULT_KEY = new MergedLambda((byte) 13);
    public final ContentData delegate;

    static {
        List list = Collections.EMPTY_LIST;
        ContentData data = new ContentData();
        EMPTY = new ContentHolder(data);
    }

    public ContentHolder(ContentData delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean equals(Object obj) {
        // Matches only another ContentHolder whose delegate is equal, so a bare ContentData never
        // compares equal.
        return (obj instanceof ContentHolder) && ((ContentHolder) obj).delegate.equals(this.delegate);
    }

    @Override
    public final int hashCode() {
        // Complements the delegate's hash. Holders with equal delegates still hash alike, as
        // equals requires.
        return ~this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
