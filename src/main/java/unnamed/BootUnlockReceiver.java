/*
 * Runs its work at most once per shared flag. The first onReceive that flips the AtomicBoolean
 * unregisters this receiver from the stored context. It then builds a ScheduledTask around the
 * data source, starts it on the executor and hands it to the result future. Later broadcasts do
 * nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receiver that reacts to the first broadcast only: it unregisters itself and schedules the task
 * whose result is handed to the result future.
 */
public final class BootUnlockReceiver extends BroadcastReceiver {

  /**
   * This flag may be shared with other receivers, and compareAndSet lets exactly one delivery
   * through, even across threads.
   */
  public final AtomicBoolean receivedOnce;
  public final Context context;
  public final LegacyLibraryCallback resultFuture;
  public final CastCallbackHandler dataSource;
  public final Executor executor;

  public BootUnlockReceiver(
    AtomicBoolean receivedOnce,
    Context context,
    LegacyLibraryCallback resultFuture,
    CastCallbackHandler dataSource,
    Executor executor
  ) {
    this.receivedOnce = receivedOnce;
    this.context = context;
    this.resultFuture = resultFuture;
    this.dataSource = dataSource;
    this.executor = executor;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (receivedOnce.compareAndSet(false, true)) {
      Context receiverContext = this.context;
      try {
        receiverContext.unregisterReceiver(this);
      } catch (IllegalArgumentException e) {
        Log.w("DirectBootUtils", "Failed to unregister receiver", e);
      }
      ScheduledTask task = new ScheduledTask();
      task.body = new ScheduledTaskBody(task, dataSource);
      executor.execute(task);
      resultFuture.setFuture(task);
    }
  }
}
