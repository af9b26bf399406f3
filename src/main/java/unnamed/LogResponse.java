/*
 * Holds the wait time in milliseconds read from a JSON response's nextRequestWaitMillis field.
 * equals and hashCode depend on that single value.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;

public final class LogResponse {
    public final long nextRequestWaitMillis;

    public LogResponse(long j) {
        this.nextRequestWaitMillis = j;
    }

    /**
     * Walks the top-level object's fields in order, skipping other fields, and returns on the
     * first nextRequestWaitMillis. Example: {"a":1,"nextRequestWaitMillis":"500"} gives 500. A
     * missing field raises IOException. The JsonReader is closed on every path, which also closes
     * the given reader.
     */
    public static LogResponse parse(BufferedReader bufferedReader) throws IOException {
        JsonReader jsonReader = new JsonReader(bufferedReader);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                if (jsonReader.nextName().equals("nextRequestWaitMillis")) {
                    // The value may be a JSON number or a numeric string. A string that is not a
                    // valid long throws NumberFormatException.
                    if (jsonReader.peek() == JsonToken.STRING) {
                        return new LogResponse(Long.parseLong(jsonReader.nextString()));
                    }
                    return new LogResponse(jsonReader.nextLong());
                }
                jsonReader.skipValue();
            }
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            jsonReader.close();
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogResponse)) {
            return false;
        }
        LogResponse logResponse = (LogResponse) obj;
        if (this.nextRequestWaitMillis == logResponse.nextRequestWaitMillis) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.nextRequestWaitMillis;
        // Folds the 64-bit value into 32 bits the same way Long.hashCode does, then XORs the
        // result with 1000003.
        return 1000003 ^ (int) (j ^ (j >>> 32));
    }

    public final String toString() {
        final StringBuilder builder = new StringBuilder("LogResponse{nextRequestWaitMillis=");
        final long nextRequestWaitMillis = this.nextRequestWaitMillis;
        return LayoutUtils.appendLongAndString(nextRequestWaitMillis, "}", builder);
    }
}
