/*
 * Turns each LogEvent into an encoded log record and schedules it through the scheduler held by
 * the TransportServices. onFirst only adds a default callback and delegates to onSecond. onSecond
 * builds the record from the event's priority, the event and uptime clocks, the package name, the
 * transformed payload and the event code.
 */
package unnamed;

import java.util.HashMap;

public final class CastLogDispatcher implements ActionListener2 {
    public final PayloadTransformer logRequestSender;
    public final TransportServices eventFactory;
    public final PayloadEncoding codec;
    public final String packageName;
    public final TransportTarget transport;

    public CastLogDispatcher(TransportTarget transport, String packageName, PayloadEncoding codec, PayloadTransformer logRequestSender, TransportServices eventFactory) {
        this.transport = transport;
        this.packageName = packageName;
        this.codec = codec;
        this.logRequestSender = logRequestSender;
        this.eventFactory = eventFactory;
    }

    @Override
    public final void onFirst(LogEvent event) {
        onSecond(event, new UnknownIndexThrower((byte) 22));
    }

    @Override
    public final void onSecond(LogEvent event, ScheduleCallback callback) {
        // Without a payload transformer nothing is scheduled and the error is only reported.
        if (this.logRequestSender != null) {
            TransportServices factory = this.eventFactory;
            EventScheduler logger = factory.transformer;

            EventPriority priority = event.priority;
            TransportTarget target = transport.withPriority(priority);

            LogEventBuilder builder = new LogEventBuilder();
            builder.metadata = new HashMap();

            // Both timestamps are read from the factory's clocks when the record is built, not
            // taken from the event.
            builder.eventMillis = factory.eventClock.now();

            builder.uptimeMillis = factory.uptimeClock.now();

            builder.transportName = packageName;

            // The transformer's result is cast to byte[], so any other result type throws
            // ClassCastException here.
            byte[] bytes = (byte[]) logRequestSender.apply(event.payload);
            builder.payload = new EncodedPayload(codec, bytes);

            builder.code = event.code;

            logger.schedule(target, builder.build(), callback);
        } else {
            ErrorUtils.reportError("Null transformer");
        }
    }
}
