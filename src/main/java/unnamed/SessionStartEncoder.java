/*
 * Encodes an event object as three named fields, in this order: an event type fixed to
 * SESSION_START, then the event's session data and application info.
 */
package unnamed;

import java.io.IOException;

public final class SessionStartEncoder implements ValueEncoder {
    /**
     * Shared instance with no state; the three field keys are created once and reused for every
     * encode.
     */
    public static final SessionStartEncoder INSTANCE = new SessionStartEncoder();
    public static final EncoderField EVENT_TYPE_KEY = EncoderField.of("eventType");
    public static final EncoderField SESSION_DATA_KEY = EncoderField.of("sessionData");
    public static final EncoderField APPLICATION_INFO_KEY = EncoderField.of("applicationInfo");

    @Override // unnamed.ValueEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        SdkInfo event = (SdkInfo) obj;
        DataEncoderContext dataEncoderContext = (DataEncoderContext) obj2;
        // getClass is called only so that a null event throws NullPointerException before anything
        // is added.
        event.getClass();
        SessionEventType eventType = SessionEventType.SESSION_START;
        dataEncoderContext.add(EVENT_TYPE_KEY, eventType);
        dataEncoderContext.add(SESSION_DATA_KEY, event.sessionData);
        dataEncoderContext.add(APPLICATION_INFO_KEY, event.applicationInfo);
    }
}
