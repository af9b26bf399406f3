/*
 * Holds a result code and data, and delivers them to the owner's receiver only when the runnable
 * is run.
 */
package unnamed;

import java.io.Serializable;

public final class ResultRunnable implements Runnable {
    public final ResultDispatcher owner;
    public final byte resultCode;
    public final Serializable resultData;

    public ResultRunnable(ResultDispatcher owner, int code, Serializable data) {
        this.owner = owner;
        // The code is narrowed to a byte, so 300 arrives as 44.
        this.resultCode = (byte) code;
        this.resultData = data;
    }

    @Override
    public final void run() {
        Serializable resultData1 = this.resultData;
        owner.receiver.onResultReceived(resultCode, resultData1);
    }
}
