/*
 * Sends outgoing bytes for one stream, buffering writes and handing them to the connection in
 * pieces limited by the stream's write window. write buffers data and emits while at least 16384
 * bytes are queued. flush emits until the buffer is empty. close drains the buffer with an
 * end-of-stream flag, marks the sink closed and wakes any waiting threads. emitFrame reserves
 * window space while holding the stream's monitor, then writes outside it.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.TimeZone;

public final class Http2DataSink implements ByteSink {
    public boolean closed;
    public final StreamState stream;
    public final boolean endStream;
    public final SegmentBuffer buffer;

    public Http2DataSink(StreamState stream, boolean z) {
        this.stream = stream;
        this.endStream = z;
        this.buffer = new SegmentBuffer();
    }

    /**
     * The flag asks for end of stream, but the frame carries it only if the whole buffer fits in
     * the window. Example: with 1000 bytes of window left and 3000 buffered, 1000 bytes go out
     * with no end-of-stream flag, and close's loop calls again.
     */
    public final void emitFrame(boolean z) {
        try {
            StreamState stream = this.stream;
            long toWrite;
            boolean outFinished;
            synchronized (stream) {
                stream.writeTimeout.enter();
                try {
                    // Wait until the write window has room, or the sink is finished, closed or failed.
                    while (stream.writeBytesTotal >= stream.writeBytesMaximum && !endStream && !closed && stream.errorCode() == 0) {
                        try {
                            stream.wait();
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored before the InterruptedIOException is
                            // thrown, so callers can still see the interruption.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException();
                        }
                    }
                } finally {
                    // The write timeout covers only the wait for window space, not the check and
                    // arithmetic that follow.
                    stream.writeTimeout.exit();
                }
                // Checked after the wait, because the stream's state may have changed while this
                // thread waited.
                stream.checkWritable();
                toWrite = Math.min(stream.writeBytesMaximum - stream.writeBytesTotal, buffer.size);
                // Reserving the bytes while holding the monitor keeps another emitter from
                // counting the same window space.
                stream.writeBytesTotal += toWrite;
                outFinished = z && toWrite == buffer.size;
            }
            this.stream.writeTimeout.enter();
            try {
                StreamState current = this.stream;
                // Called after the monitor is released. Exactly the reserved count is taken from
                // the buffer.
                current.connection.writeData(current.id, outFinished, buffer, toWrite);
            } finally {
                this.stream.writeTimeout.exit();
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions such as InterruptedIOException without
            // wrapping or declaring them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        StreamState stream = this.stream;
        TimeZone utc = HttpUtils.UTC;
        boolean noError;
        synchronized (stream) {
            // Once an earlier close has set closed, a later call returns here without sending or
            // flushing anything.
            if (closed) {
                return;
            }
            noError = stream.errorCode() == 0;
        }
        StreamState current = this.stream;
        // No closing frame is sent if the stream's sink already has endStream set.
        if (!current.sink.endStream) {
            if (buffer.size > 0L) {
                while (buffer.size > 0L) {
                    emitFrame(true);
                }
            } else if (noError) {
                // With nothing buffered, an empty data frame still carries the end-of-stream flag.
                // It is sent only when the stream had no error code.
                current.connection.writeData(current.id, true, null, 0L);
            }
        }
        StreamState lock = this.stream;
        synchronized (lock) {
            closed = true;
            // Wakes any emitter waiting for window space; the closed flag then ends its wait loop.
            lock.notifyAll();
        }
        this.stream.connection.flush();
        this.stream.cancelJob();
    }

    @Override
    public final void flush() {
        StreamState stream = this.stream;
        TimeZone utc = HttpUtils.UTC;
        synchronized (stream) {
            stream.checkWritable();
        }
        while (buffer.size > 0L) {
            // The connection is flushed after each emitted piece, not once at the end.
            emitFrame(false);
            this.stream.connection.flush();
        }
    }

    @Override
    public final IoTimeout timeout() {
        return stream.writeTimeout;
    }

    @Override
    public final void write(SegmentBuffer source, long byteCount) {
        TimeZone utc = HttpUtils.UTC;
        SegmentBuffer buffer = this.buffer;
        buffer.write(source, byteCount);
        // Emitting continues while 16384 or more bytes are buffered, so a smaller tail waits for
        // the next write, flush or close. Example: writing 40000 bytes into an empty buffer leaves
        // fewer than 16384 queued.
        while (buffer.size >= 16384L) {
            emitFrame(false);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
