/*
 * Android Handler whose kind byte decides how messages are handled. Kind 0 delivers load task
 * results and every other kind defers to Handler's default handling. When what is 1, the message
 * object is a TaskResult whose task and first data element go to the task's loader as a cancelled
 * or completed result. After that the task's latch is released and its status is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class CallbackHandler extends Handler {
    public final byte kind;

    public CallbackHandler() {
        super();
        // With no arguments kind is fixed at 1, so such handlers always take the default branch.
        this.kind = (byte) 1;
    }

    public CallbackHandler(Looper looper, byte b, boolean z) {
        super(looper);
        this.kind = b;
    }

    public CallbackHandler(Looper looper, Handler.Callback callback, byte b) {
        super(looper, callback);
        this.kind = b;
    }

    @Override
    public void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                TaskResult taskResult = (TaskResult) message.obj;
                int i = message.what;
                if (i == 1) {
                    LoadTask loadTask = taskResult.task;
                    Object obj = taskResult.data[0];
                    boolean cancelled = loadTask.cancelled.get();
                    CountDownLatch latch = loadTask.doneLatch;
                    // The cancelled flag is read once, before dispatch, and picks either the
                    // cancelled callback or the completed callback.
                    if (cancelled) {
                        try {
                            loadTask.loader.dispatchOnCancelled(loadTask, obj);
                        } finally {
                            // countDown is in finally so threads waiting on doneLatch are released
                            // even if the callback throws.
                            latch.countDown();
                        }
                    } else {
                        try {
                            loadTask.loader.dispatchOnLoadComplete(loadTask, obj);
                        } finally {
                            latch.countDown();
                        }
                    }
                    // status becomes 3 only after a dispatch that returns normally; if the
                    // callback throws, this line is skipped.
                    loadTask.status = 3;
                } else {
                    if (i == 2) {
                        LoadTask loadTask2 = taskResult.task;
                    }
                }
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }

    public CallbackHandler(Looper looper, byte b) {
        super(looper);
        this.kind = b;
        Looper.getMainLooper();
    }
}
