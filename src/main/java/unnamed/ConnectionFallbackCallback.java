/*
 * Decides how a connection failure reaches its ConnectionClient: it either starts the client's
 * local fallback or reports the failure through the client's listener and failure handler.
 */
package unnamed;

import android.os.Bundle;

public final class ConnectionFallbackCallback extends ClientCallbackBase {
    public final ConnectionClient client;

    public ConnectionFallbackCallback(ConnectionClient client, int errorCode, Bundle fallbackData) {
        super(client, errorCode, fallbackData);
        this.client = client;
    }

    @Override
    public final boolean reportLocalFailure() {
        ConnectionClient client = this.client;
        ResolutionInfo result = ResolutionInfo.SUCCESS;
        client.failureListener.dispatchFailure(result);
        return true;
    }

    @Override
    public final void handleFailure(ResolutionInfo result) {
        ConnectionClient client = this.client;
        // When local fallback is both enabled and available, it starts the fallback with 16 and
        // skips reporting. Otherwise the listener receives the failure before onConnectionFailed
        // runs.
        if (client.enableLocalFallback() && client.hasLocalFallback()) {
            client.beginLocalFallback(16);
            return;
        }
        client.failureListener.dispatchFailure(result);
        client.onConnectionFailed(result);
    }
}
