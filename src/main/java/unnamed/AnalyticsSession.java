/*
 * Mutable record for one analytics session: identifiers, device and app details, status and error
 * codes, an event counter and an active flag, tied to the ApplicationAnalytics passed at
 * construction. The device strings start empty rather than null, the counter at zero and the
 * version at one.
 */
package unnamed;

import com.google.android.gms.cast.internal.Logger;

public final class AnalyticsSession {

    public static final Logger LOG = new Logger("ApplicationAnalyticsSession");
    
    /**
     * Read once when the class loads, so every session created afterwards starts with this same
     * time unless the static field is reassigned.
     */
    public static long START_TIME = System.currentTimeMillis();

    public final ApplicationAnalytics analytics;

    public String sessionId;
    public String applicationId;
    public String sessionToken;
    public String deviceModel = "";
    public String manufacturer = "";
    public String deviceName = "";
    public String osVersion = "";
    public String locale = "";
    public String appVersion = "";
    public int statusCode;
    public int errorCode;
    public int eventCount = 0;
    public long sessionStartTime = START_TIME;
    public int sessionVersion = 1;
    public boolean isActive;

    public AnalyticsSession(ApplicationAnalytics analytics) {
        this.analytics = analytics;
    }
}
