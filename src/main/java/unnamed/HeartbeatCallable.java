/*
 * Runs one of two heartbeat jobs against a HeartbeatStore, chosen by kind. Kind 0 drains every
 * stored heartbeat into a gzipped, base64-encoded JSON payload. Any other kind stores the current
 * time together with a clock reading. Both paths lock the store object, so within this class a
 * drain and a store never interleave.
 */
package unnamed;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HeartbeatCallable implements Callable {

    /**
     * Picks the job in call: 0 builds the payload and every other value stores a heartbeat.
     */
    public final byte kind;
    public final HeartbeatStore store;

    public HeartbeatCallable(HeartbeatStore heartbeatStore, byte b) {
        this.kind = b;
        this.store = heartbeatStore;
    }

    /**
     * Reads all heartbeats and deletes them under one lock, so a heartbeat stored through this
     * class either lands in this payload or stays for the next one. The result has the shape
     * heartbeats (a list of agent and dates objects) plus version "2".
     */
    private final Object buildPayload() throws IOException {
        try {
            HeartbeatStore heartbeatStore = this.store;
            synchronized (heartbeatStore) {
                HeartbeatStorage heartbeatStorage = (HeartbeatStorage) heartbeatStore.storageProvider.get();
                ArrayList list = heartbeatStorage.getAllHeartbeats();
                heartbeatStorage.deleteAllHeartbeats();
                JSONArray jSONArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    HeartbeatEntry hbResult = (HeartbeatEntry) list.get(i);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("agent", hbResult.agent);
                    jSONObject.put("dates", new JSONArray(hbResult.dates));
                    jSONArray.put(jSONObject);
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("heartbeats", jSONArray);
                jSONObject2.put("version", "2");
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // gzip the JSON, then encode it as URL-safe base64 without padding or wrapping
                try (Base64OutputStream encoder = new Base64OutputStream(byteStream, 11)) {
                    try (GZIPOutputStream gzipOut = new GZIPOutputStream(encoder)) {
                        gzipOut.write(jSONObject2.toString().getBytes("UTF-8"));
                    }
                }
                // Base64 output is ASCII, so reading the bytes as UTF-8 yields the encoded text
                // unchanged.
                return byteStream.toString("UTF-8");
            }
        } catch (Throwable th) {
            // Any failure, checked or unchecked, leaves through sneakyThrow as the same throwable
            // without being wrapped.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Object call() throws IOException {
        // Only kind 0 returns a value. Every other kind, not just 1, stores a heartbeat and
        // returns null.
        switch (this.kind) {
            case 0:
                return buildPayload();
            default:
                HeartbeatStore heartbeatStore = this.store;
                synchronized (heartbeatStore) {
                    ((HeartbeatStorage) heartbeatStore.storageProvider.get()).storeHeartbeat(System.currentTimeMillis(), ((Clock2) heartbeatStore.clockProvider.get()).read());
                }
                return null;
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
