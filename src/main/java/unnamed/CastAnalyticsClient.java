/*
 * Keeps what a Cast analytics client needs: a session manager, an event sink, preferences, a
 * random id for each instance and its own cached thread pool. postEvent wraps each event and its
 * type in an AnalyticsEventTask, which also gets this client, and hands it to that pool, so
 * callers return without waiting for the event to be handled.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.cast.internal.zzn;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CastAnalyticsClient {

    public static final Logger logger = new Logger("ClientCastAnalytics");
    public static boolean analyticsEnabled = true;

    public final AnalyticsEventSink eventSink;
    public final SessionManager sessionManager;
    public ActionListener2 session;
    public final String sessionId;
    public final ExecutorService executor;
    public AnalyticsListener listener;
    public Long lastEventTime;
    public byte state;
    public final AnalyticsPreferences preferences;

    public CastAnalyticsClient(Context context, zzn log, SessionManager session, AnalyticsEventSink eventSink, AnalyticsPreferences preferences) {
        this.sessionManager = session;
        this.eventSink = eventSink;
        this.preferences = preferences;
        this.state = 1;
        this.sessionId = UUID.randomUUID().toString();
        // The cached pool starts threads on demand and reuses idle ones, and the unconfigurable
        // wrapper stops anyone from casting it back to reconfigure it.
        this.executor = Executors.unconfigurableExecutorService(Executors.newCachedThreadPool());
    }

    // Handles the event on the background executor.
    public final void postEvent(AnalyticsEvent event, int eventType) {
        AnalyticsEventTask task = new AnalyticsEventTask(this, event, eventType);
        this.executor.execute(task);
    }
}
