/*
 * Supplies Cast sessions to the Cast framework. The constructor derives the session category from
 * the receiver application ID, adding the supported namespaces when any are configured.
 * createSession then builds each CastSession from the stored options and callbacks. Whether a
 * saved session may be resumed comes straight from the options.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.internal.zzs;

public final class CastSessionProvider extends SessionProvider {
    public final CastOptions castOptions;

    public final CastSessionCallbacks castHelper;

    public CastSessionProvider(Context context, CastOptions options, CastSessionCallbacks castHelper) {
        // The namespace-aware category is used only when the options list at least one supported
        // namespace. An empty list falls back to the category built from the ID alone.
        super(context, options.getSupportedNamespaces().isEmpty() ? CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()) : CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId(), options.getSupportedNamespaces()));
        this.castOptions = options;
        this.castHelper = castHelper;
    }

    @Override
    public final Session createSession(String sessionId) {
        Context applicationContext = getContext();
        String category = getCategory();
        Context applicationContext2 = getContext();
        CastOptions options = castOptions;
        return new CastSession(applicationContext, category, sessionId, options, castHelper, new zzs(applicationContext2, options, castHelper));
    }

    @Override
    public final boolean isSessionRecoverable() {
        return castOptions.getResumeSavedSession();
    }
}
