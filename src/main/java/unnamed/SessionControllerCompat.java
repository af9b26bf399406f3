/*
 * Subclass that passes the context and session token straight to its superclass constructor and
 * adds no behaviour.
 */
package unnamed;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat$Token;

public final class SessionControllerCompat extends android.support.v4.media.session.b {

    public SessionControllerCompat(Context context, MediaSessionCompat$Token token) {
        super(context, token);
    }
}
