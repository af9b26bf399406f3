/*
 * Packages one analytics event time and one int so that a listener set can deliver the same
 * notification to each registered listener. The kind byte picks which of seven static
 * DefaultAnalyticsCollector helpers receives the event time, the int and the listener cast to
 * AnalyticsListener. Every field is final, so one instance can be invoked once per listener, in
 * whatever order the set walks them.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventDispatch implements ListenerSet.Event {

    /**
     * Picks the target helper: values 0 through 5 have their own cases, and any other value,
     * negative bytes included, goes to the default branch.
     */
    public final byte kind;

    public final AnalyticsListener.EventTime eventTime;

    public final int value;

    /**
     * The argument order differs from the field order: the int comes second and the kind comes
     * last.
     */
    public AnalyticsEventDispatch(AnalyticsListener.EventTime eventTime, int i, byte kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.value = i;
    }

    @Override
    public final void invoke(Object listener) {
        // Each case casts the listener before calling its helper, so an object that is not an
        // AnalyticsListener throws ClassCastException and no helper runs.
        switch (kind) {
            case 0:
                AnalyticsListener.EventTime eventTime = this.eventTime;
                int i = value;
                AnalyticsListener listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.E(eventTime, i, listener1);
                return;
            case 1:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.J(eventTime, i, listener1);
                return;
            case 2:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.h0(eventTime, i, listener1);
                return;
            case 3:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.s(eventTime, i, listener1);
                return;
            case 4:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.e(eventTime, i, listener1);
                return;
            case 5:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.T(eventTime, i, listener1);
                return;
            default:
                eventTime = this.eventTime;
                i = value;
                listener1 = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.r0(eventTime, i, listener1);
        }
    }
}
